/*
 * Tests AnimatedChartView under Robolectric on a 600 by 400 layout. Rec is a Canvas that records
 * the texts, lines and filled rectangles the chart draws, so drawing can be checked without
 * pixels. The tests cover colours and legend, the entry animation driven by the main looper, the
 * data range and fixed bounds, and the y-axis tick step. They also cover series share and stack
 * fractions, value formatting, the plot and legend layout, and the idle timer. Because unitSize is
 * static, each test first resets it to 0 by reflection.
 */
package org.fenmevex.moml.core.framework;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.*;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** xhdpi: density 2, so the (static) unit is 20 px. Legacy graphics: a text measures its length in px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AnimatedChartViewTest {

    /** Records drawn texts (distinct, in order), lines and filled-rect colours. */
    static class Rec extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<float[]> lines = new ArrayList<>();
        final List<Integer> fills = new ArrayList<>();

        /**
         * A real bitmap of the chart's size backs the canvas, so the drawing calls that are not
         * overridden still have a target.
         */
        Rec() { super(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)); }

        @Override public void drawText(String s, float x, float y, Paint p) {
            if (!texts.contains(s)) texts.add(s);
        }

        @Override public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
            lines.add(new float[] {x0, y0, x1, y1});
        }

        @Override public void drawRect(RectF r, Paint p) {
            // Only FILL rectangles are kept, so stroked outlines never appear in fills.
            if (p.getStyle() == Paint.Style.FILL) fills.add(p.getColor());
        }
    }

    /** unitSize is static: drop any value an earlier test (other density) left behind. */
    @Before
    public void resetUnitSize() throws Exception {
        // setInt with a null target works because the field is static.
        Field unit = AnimatedChartView.class.getDeclaredField("unitSize");
        unit.setAccessible(true);
        unit.setInt(null, 0);
    }

    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 600, 400);
    }

    private static AnimatedChartView chart() {
        return new AnimatedChartView(RuntimeEnvironment.getApplication());
    }

    @Test
    public void chartAnimatesAndDrawsAxesLegendAndTicks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AnimatedChartView chart = new AnimatedChartView(context);
        // Fixed bounds of 0 and 350 make the y labels predictable: 0, 100, 200 and 300.
        chart.setFixedMin(0f);
        chart.setFixedMax(350f);
        chart.addSeries("Sales", -1, new Float[] {0f, 120f, 350f});
        chart.addSeries("Costs", -1, new Float[] {40f, 90f, 210f});
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);
        // The labels come after the series, so their -1 colours continue the palette where the
        // series stopped.
        chart.setLabelsAndColors(new ArrayList<>(asList("Q1", "Q2")), new ArrayList<>(asList(-1, -1)));
        chart.setLegendPosition(1);
        // -1 takes the palette in order: the series got the first two colours, the labels the next.
        assertEquals(Color.rgb(154, 174, 239), ((LegendEntry) chart.legendEntries.get(0)).color);
        assertEquals(Color.rgb(245, 245, 114), ((LegendEntry) chart.legendEntries.get(1)).color);

        // The screen is on by default, so the chart counts as visible and the animation runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier invalidations so that wasInvalidated below shows the animation itself
        // asked for redraws.
        shadowOf(chart).clearWasInvalidated();
        chart.startAnimation();
        // The loop idles the looper until the progress is exactly 1, noting whether any in-between
        // value was seen, and gives up after 5 s.
        assertTrue(chart.animProgress < 1f);
        boolean midway = false;
        long end = System.currentTimeMillis() + 5000;
        while (chart.animProgress != 1f && System.currentTimeMillis() < end) {
            float p = chart.animProgress;
            midway |= p > 0f && p < 1f;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs any frame posted after the loop stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, chart.animProgress, 0f);
        assertTrue(midway);
        assertTrue(shadowOf(chart).wasInvalidated());

        Rec canvas = new Rec();
        chart.draw(canvas);
        assertEquals(2, canvas.lines.size()); // left axis (vertical), bottom axis (horizontal)
        assertEquals(canvas.lines.get(0)[0], canvas.lines.get(0)[2], 0f);
        assertEquals(canvas.lines.get(1)[1], canvas.lines.get(1)[3], 0f);
        assertEquals(asList("Sales", "Costs"), canvas.texts);
        assertEquals(asList(Color.rgb(255, 148, 175), Color.rgb(205, 252, 180)), canvas.fills);

        RectF plot = new RectF();
        // computeLayout fills the plot, legend and whole rectangles; only the plot is needed here.
        chart.computeLayout(plot, new RectF(), new RectF());
        Rec axis = new Rec();
        chart.drawYAxis(axis, plot);
        // With step 100, the ticks stop at the last one not above 350, so 300 is the top label.
        assertEquals(asList("0", "100", "200", "300"), axis.texts);

        chart.hideFrame();
        chart.reset(); // drops the series, keeps the fixed bounds
        Rec after = new Rec();
        chart.draw(after);
        // With the frame hidden and no series left, draw produces no lines and no text.
        assertTrue(after.lines.isEmpty());
        assertTrue(after.texts.isEmpty());

        // java.util.Timer names its thread Timer-n, which is how the threads are counted below.
        chart.enableIdleTimer();
        // Each touch replaces the idle timer: the old timer's thread ends, so none piles up.
        int timers = timerThreads();
        for (int i = 0; i < 5; i++) {
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        long stop = System.currentTimeMillis() + 5000;
        while (timerThreads() > timers && System.currentTimeMillis() < stop) Thread.sleep(10);
        assertTrue(timerThreads() <= timers);
        chart.startIdleWatch();
        // The idle watch starts from progress 0.
        assertEquals(0f, chart.idleProgress, 0f);
        // Stop both: the watch thread ends after its 2 s sleep, the timer task never fires.
        chart.setVisibility(View.GONE);
        chart.idleProgress = -1f;
        Field task = AnimatedChartView.class.getDeclaredField("idleTask");
        task.setAccessible(true);
        ((TimerTask) task.get(chart)).cancel();
    }

    /**
     * Counts live threads named as java.util.Timer names its own, for a before-and-after
     * comparison around the touches.
     */
    private static int timerThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-") && t.isAlive()) n++;
        }
        return n;
    }

    @Test
    public void rangeComesFromDataUnlessBoundsAreFixed() {
        AnimatedChartView chart = chart();
        // NaN is skipped when finding the range: a gives 5 to 8 and b gives -2 to 3, so the range
        // is -2 to 8.
        chart.addSeries("a", -1, new Float[] {5f, Float.NaN, 8f});
        chart.addSeries("b", -1, new Float[] {-2f, 3f});
        assertEquals(-2f, chart.minValue, 0f);
        assertEquals(8f, chart.maxValue, 0f);

        chart.setFixedMin(0f);
        chart.setFixedMax(100f);
        // reset drops the series, so both bounds come only from the fixed values.
        chart.reset();
        assertEquals(0f, chart.minValue, 0f);
        assertEquals(100f, chart.maxValue, 0f);

        // Only the max stays fixed: the min follows series c (20), while the max stays 100 even
        // though c peaks at 40.
        chart.setFixedMin(Float.NaN);
        chart.addSeries("c", -1, new Float[] {20f, 40f});
        assertEquals(20f, chart.minValue, 0f);
        assertEquals(100f, chart.maxValue, 0f);
    }

    /**
     * Fixes both bounds, clears the series, and draws only the y axis on a 520 by 320 plot,
     * returning the tick labels in the order drawn.
     */
    private static List<String> ticks(float min, float max) {
        AnimatedChartView chart = chart();
        chart.setFixedMin(min);
        chart.setFixedMax(max);
        chart.reset();
        Rec c = new Rec();
        chart.drawYAxis(c, new RectF(40, 40, 560, 360));
        return c.texts;
    }

    @Test
    public void yAxisStepKeepsTwoToTenTicks() {
        // 0..150: step 100 spans fewer than two steps, so it halves.
        assertEquals(asList("0", "50", "100", "150"), ticks(0f, 150f));
        // -600..600: twelve steps of 100, so it doubles.
        assertEquals(asList("-600", "-400", "-200", "0", "200", "400", "600"), ticks(-600f, 600f));
        // 0..1.5: step 1 is never halved.
        assertEquals(asList("0", "1"), ticks(0f, 1.5f));
    }

    @Test
    public void seriesShareAndStackFractionFollowTheirExamples() {
        AnimatedChartView chart = chart();
        chart.addSeries("a", -1, new Float[] {2f});
        chart.addSeries("b", -1, new Float[] {1f, 3f});
        // At progress 0.55, series 1 is (0.55 - 0.1) / 0.9 = 0.5 through its window, while series
        // 0 would be 0.55 / 0.5 = 1.1 and is held at 1.
        chart.animProgress = 0.55f;
        assertEquals(0.5f, chart.getSeriesShare(1), 1e-5f); // window 0.1..1.0
        assertEquals(1f, chart.getSeriesShare(0), 0f); // window 0..0.5, clamped
        assertEquals(1f, chart.getStackFraction(1, 0, 0.5f), 1e-5f);
        assertEquals(1f / 3, chart.getStackFraction(1, 1, 0.5f), 1e-5f);
    }

    @Test
    public void formatValueTakesDecimalsFromVal() {
        // With 2.25 first the result keeps two decimals; with 20 first it keeps none, and 3.7
        // gives 3, so digits are cut, not rounded.
        assertEquals("3.14", AnimatedChartView.formatValue(2.25f, 3.14159f));
        assertEquals("3", AnimatedChartView.formatValue(20f, 3.7f));
    }

    @Test
    public void computeLayoutPlacesLegendRightOrNowhere() {
        AnimatedChartView chart = chart();
        // In legacy graphics a 60-character name measures 60 px, which makes it the widest legend
        // entry.
        String widest = "x".repeat(60);
        chart.addSeries(widest, -1, new Float[] {0f, 350f});
        chart.addSeries("b", -1, new Float[] {100f});
        lay(chart);
        assertEquals(60f, chart.paints.legendPaint.measureText(widest), 0f);
        // The plot's left edge is one unit (20 px) plus the width of the widest y label, 350 being
        // the largest value.
        float left = 20 + chart.paints.yLabelPaint.measureText("350");
        RectF plot = new RectF(), legend = new RectF(), all = new RectF();

        // Position 1: legend min(60 + 40 + 40, 600 / 3) = 140 wide, two 30 px rows plus 40 padding.
        chart.computeLayout(plot, legend, all);
        // The legend, 140 wide, starts at 600 - 140 = 460, and its 100 px height is centred: (400
        // - 100) / 2 = 150.
        assertEquals(new RectF(460, 150, 600, 250), legend);
        assertEquals(new RectF(0, 0, 460, 400), all);
        // The plot keeps 40 px (two units) at the top and bottom and ends where the legend begins.
        assertEquals(new RectF(left, 40, 460, 360), plot);
        chart.addSeries("y".repeat(130), -1, new Float[] {0f}); // 130 + 80 > 200: capped at a third
        chart.computeLayout(plot, legend, all);
        // The width is capped at 600 / 3 = 200, so the legend starts at 400.
        assertEquals(400f, legend.left, 0f);

        chart.setLegendPosition(0);
        chart.computeLayout(plot, legend, all);
        // Position 0 leaves the legend rectangle empty and lets the plot reach the right edge.
        assertEquals(new RectF(), legend);
        assertEquals(new RectF(0, 0, 600, 400), all);
        assertEquals(new RectF(left, 40, 600, 360), plot);
    }
}
