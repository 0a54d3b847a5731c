/*
 * Base Android view for animated charts: it keeps value series and legend entries, works out a
 * value range, lays out a chart area beside an optional legend, and draws the axis frame, y-axis
 * ticks and legend boxes. Data enters through addSeries or setLabelsAndColors; addSeries
 * recomputes minValue and maxValue, and onDraw computes the layout rectangles before drawing.
 * Animations run on separate threads that move animProgress from 0 to 1. Their redraw requests are
 * merged through redrawPending and posted to the Handler made in the constructor, and subclasses
 * read the progress through getSeriesShare and getStackFraction. An optional Timer replays the
 * animation after idle periods and each touch restarts it, while a separate watch thread drives
 * idleProgress and runs onIdle through the handler.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public class AnimatedChartView extends View
{
    /**
     * Static, so every instance shares the first value computed; 0 means it has not been computed
     * yet.
     */
    private static int unitSize = 0;
    protected ChartPaints paints;
    /**
     * Current value range used for axis scaling, set by computeRange and by reset when a fixed
     * bound exists.
     */
    protected float minValue;
    protected float maxValue;
    /**
     * -1 means the palette has not been built yet; otherwise it is the index of the last color
     * handed out.
     */
    private int paletteIndex;
    private int[] palette;
    /**
     * 0 to 1; exactly 1.0 means no animation is running, which startAnimation requires before
     * starting a new one.
     */
    protected float animProgress;
    /**
     * NaN means the bound is taken from the data instead of being fixed.
     */
    private float fixedMin;
    private float fixedMax;
    /**
     * 0 makes legend lookups read series; any other value makes them read legendEntries.
     */
    private int dataMode;
    private boolean frameVisible;
    /**
     * Lets the animation and idle threads hand invalidate and onIdle calls to the thread that
     * created the view.
     */
    Handler handler;
    /**
     * Holds DataSeries objects from addSeries, while legendEntries holds LegendEntry objects from
     * setLabelsAndColors.
     */
    ArrayList series;
    ArrayList legendEntries;
    /**
     * Wall-clock milliseconds, which AnimationTask reads to compute animProgress.
     */
    protected long animStartTime;
    protected long animEndTime;
    /**
     * True from the moment requestRedraw posts an InvalidateTask until that task runs, so only one
     * is queued at a time.
     */
    boolean redrawPending;
    private TimerTask idleTask;
    private Timer idleTimer;
    /**
     * Milliseconds of inactivity before the animation replays; 0 disables the timer.
     */
    private long idleTimeout;
    /**
     * -1 means no idle watch is running; the watch thread then moves it through values up to 1.
     */
    float idleProgress;
    /**
     * 0 draws no legend and 1 puts the legend at the right; other values leave the layout
     * rectangles empty.
     */
    private int legendPosition;
    
    public AnimatedChartView(Context context)
    {
        super(context);
        paints = new ChartPaints();
        fixedMin = Float.NaN;
        fixedMax = Float.NaN;
        frameVisible = true;
        series = new ArrayList();
        legendEntries = new ArrayList();
        paletteIndex = -1;
        handler = new Handler();
        // Starting at 1 lets the first startAnimation run and draws the chart fully grown until
        // then.
        animProgress = 1.0F;
        idleProgress = -1F;
        paints.axisPaint = new Paint();
        paints.axisPaint.setAntiAlias(true);
        paints.axisPaint.setStyle(android.graphics.Paint.Style.STROKE);
        paints.axisPaint.setColor(Color.argb(255, 196, 196, 196));
        paints.framePaint = new Paint();
        paints.framePaint.setAntiAlias(true);
        paints.framePaint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        paints.framePaint.setStrokeWidth(1.0F);
        paints.framePaint.setColor(Color.argb(128, 255, 255, 255));
        paints.textPaint = new Paint();
        paints.textPaint.setAntiAlias(true);
        paints.textPaint.setStyle(android.graphics.Paint.Style.FILL);
        paints.textPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paints.textPaint.setColor(Color.argb(255, 23, 23, 24));
        // The copy inherits anti-alias, fill style and center alignment from textPaint, so only
        // the color changes.
        paints.textOutlinePaint = new Paint(paints.textPaint);
        paints.textOutlinePaint.setColor(Color.argb(80, 255, 255, 255));
        paints.legendPaint = new Paint(paints.textPaint);
        paints.legendPaint.setColor(Color.argb(255, 0, 20, 80));
        paints.legendPaint.setTextAlign(android.graphics.Paint.Align.LEFT);
        paints.yLabelPaint = new Paint(paints.textPaint);
        paints.yLabelPaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        paints.yLabelOutlinePaint = new Paint(paints.textOutlinePaint);
        paints.yLabelOutlinePaint.setTextAlign(android.graphics.Paint.Align.RIGHT);
        // Text sizes are not set here; onLayout sets every text paint to one unit.
        setLegendPosition(1);
        paints.centerTextPaint = new Paint(paints.textPaint);
        paints.centerTextPaint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paints.centerTextOutlinePaint = new Paint(paints.textOutlinePaint);
        paints.centerTextOutlinePaint.setTextAlign(android.graphics.Paint.Align.CENTER);
    }
    
    /**
     * Rescales the RGB channels so the smallest becomes minVal and the largest 150, keeping alpha
     * and hue order. For (255,148,175) with minVal 50, the channel range 107 gives red
     * 50+107*100/107=150, green 50 and blue 50+2700/107=75. A grey color, where max equals min,
     * becomes minVal in all three channels.
     */
    private static int withMinSaturation(int color, int minVal)
    {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int min = Math.min(Math.min(red, green), blue);
        int max = Math.max(Math.max(red, green), blue);
        int newRed = minVal;
        int newGreen = minVal;
        int newBlue = minVal;
        
        if (max - min > 0) {
            newRed = minVal + (red - min) * (150 - minVal) / (max - min);
            newGreen = minVal + (green - min) * (150 - minVal) / (max - min);
            newBlue = minVal + (blue - min) * (150 - minVal) / (max - min);
        }
        
        return Color.argb(alpha, newRed, newGreen, newBlue);
    }
    
    /**
     * When val is whole, sval is shown truncated to an int. Otherwise the number of decimals shown
     * follows val: for val 2.25, "2.25" minus "2" leaves 3 characters including the point, so 2
     * decimals and fac 100, and sval 3.14159 becomes (int)(314.659)/100 = 3.14. Adding 0.5 before
     * truncating rounds positive values half up.
     */
    protected static String formatValue(float val, float sval)
    {
        String s;
        if (val == (int)val) {
            s = Integer.toString((int)sval);
        }
        else {
            int nd = Float.toString(val).length() - Integer.toString((int)val).length();
            if (nd >= 2) {
                --nd;
                double fac = Math.pow(10.0, nd);
                sval = (float)((int)(sval * fac + 0.5) / fac);
                s = Float.toString(sval);
            }
            else {
                s = Float.toString(sval);
            }
        }
        
        return s;
    }
    
    /**
     * Draws the outline paint at the eight one-pixel neighbours and then the main paint on top,
     * which leaves a one-pixel halo around the text.
     */
    protected static void drawOutlinedText(Canvas canvas, String s, float x, float y, Paint p, Paint outline)
    {
        canvas.drawText(s, x - 1.0F, y + 1.0F, outline);
        canvas.drawText(s, x - 1.0F, y - 1.0F, outline);
        canvas.drawText(s, x + 1.0F, y - 1.0F, outline);
        canvas.drawText(s, x + 1.0F, y + 1.0F, outline);
        canvas.drawText(s, x - 1.0F, y, outline);
        canvas.drawText(s, x, y - 1.0F, outline);
        canvas.drawText(s, x + 1.0F, y, outline);
        canvas.drawText(s, x, y + 1.0F, outline);
        canvas.drawText(s, x, y, p);
    }
    
    private void assignColor(LegendEntry ent)
    {
        ent.color = nextColor();
    }
    
    /**
     * The fill uses the raw color, while the stroke (4 px, round joins) and the highlight use the
     * colors withMinSaturation produces with minimums 50 and 100.
     */
    private static void initSeriesPaints(LegendEntry ent)
    {
        ent.fillPaint = new Paint();
        ent.fillPaint.setAntiAlias(true);
        ent.fillPaint.setStyle(android.graphics.Paint.Style.FILL);
        ent.fillPaint.setColor(ent.color);
        ent.strokePaint = new Paint(ent.fillPaint);
        ent.strokePaint.setColor(withMinSaturation(ent.color, 50));
        ent.strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        ent.strokePaint.setStrokeWidth(4.0F);
        ent.strokePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        ent.highlightPaint = new Paint(ent.fillPaint);
        ent.highlightPaint.setColor(withMinSaturation(ent.color, 100));
    }
    
    /**
     * Whole values drop the ".0", so 20.0 gives "20" while 2.5 stays "2.5".
     */
    private static String formatLabel(float val)
    {
        String s = String.valueOf(val);
        if (val == (int)val) {
            s = "" + (int)val;
        }
        
        return s;
    }
    
    /**
     * Returns null while series is empty, even in modes that read legendEntries; position must be
     * below getSeriesCount.
     */
    private LegendEntry getSeries(int position)
    {
        LegendEntry ent;
        if (series.size() == 0) {
            ent = null;
        }
        else if (getDataMode() == 0) {
            ent = (LegendEntry)series.get(position);
        }
        else {
            ent = (LegendEntry)legendEntries.get(position);
        }
        
        return ent;
    }
    
    private static boolean isAutoColor(int c)
    {
        return c == -1;
    }
    
    protected static void notifyIdle() {
    }
    
    /**
     * Follows the same rule as getSeries: an empty series list gives 0 whatever legendEntries
     * holds.
     */
    private int getSeriesCount()
    {
        int count;
        if (series.size() == 0) {
            count = 0;
        }
        else if (getDataMode() == 0) {
            count = series.size();
        }
        else {
            count = legendEntries.size();
        }
        
        return count;
    }
    
    /**
     * Gives the widest label as measured by legendPaint, skipping null labels, or 0 when there are
     * none.
     */
    private float getMaxLabelWidth()
    {
        int sc = getSeriesCount();
        float maxWidth = 0f;
        
        for (int i = 0; i < sc; ++i) {
            LegendEntry ent = getSeries(i);
            if (ent.label != null) {
                maxWidth = Math.max(maxWidth, paints.legendPaint.measureText(ent.label));
            }
        }
        
        return maxWidth;
    }
    
    /**
     * Builds a 15-color palette on the first call and then returns its colors in order, wrapping
     * around after the last.
     */
    private int nextColor()
    {
        if (paletteIndex == -1) {
            palette = new int[] { Color.rgb(255, 148, 175), Color.rgb(205, 252, 180), Color.rgb(154, 174, 
                                                                                                239), Color.rgb(245, 245, 114), Color.rgb(179, 162, 191), Color.rgb(212, 252, 255), Color.rgb(
                                                                                                                                                                                              255, 153, 51), Color.rgb(255, 200, 243), Color.rgb(216, 196, 158), Color.rgb(121, 175, 95), Color
                .rgb(219, 242, 151), Color.rgb(250, 192, 192), Color.rgb(212, 192, 245), Color.rgb(100, 150, 192),
                    Color.rgb(236, 151, 101) };
            paletteIndex = (int)(palette.length * Math.random());
            paletteIndex = -1;
        }
        
        // Because the index starts at -1, the first color returned is palette[0].
        ++paletteIndex;
        if (paletteIndex == palette.length) {
            paletteIndex = 0;
        }
        
        return palette[paletteIndex];
    }
    
    /**
     * Scans every non-NaN point of every series. With no such point, cmin stays Float.MAX_VALUE
     * and cmax stays -Float.MAX_VALUE.
     */
    private void computeRange()
    {
        float cmax = -Float.MAX_VALUE;
        float cmin = Float.MAX_VALUE;
        int sc = series.size();
        
        for (int i = 0; i < sc; ++i) {
            DataSeries s = (DataSeries)series.get(i);
            int vc = s.values.size();
            
            for (int p = 0; p < vc; ++p) {
                DataPoint pt = (DataPoint)s.values.get(p);
                if (!Float.isNaN(pt.value)) {
                    cmax = Math.max(pt.value, cmax);
                    cmin = Math.min(pt.value, cmin);
                }
            }
        }
        
        // Each fixed bound overrides its own side of the data range on its own.
        if (Float.isNaN(fixedMin)) {
            minValue = cmin;
        }
        else {
            minValue = fixedMin;
        }
        
        if (Float.isNaN(fixedMax)) {
            maxValue = cmax;
        }
        else {
            maxValue = fixedMax;
        }
    }
    
    /**
     * Can be called from the animation threads; invalidate itself runs later on the handler's
     * thread.
     */
    final void requestRedraw()
    {
        if (!redrawPending) {
            redrawPending = true;
            handler.post(new InvalidateTask(this));
        }
    }
    
    /**
     * Cancels any pending task. A positive idleTimeout schedules a replay after idleTimeout plus
     * the animation duration, repeating at that period. Each call ends the old Timer thread and
     * starts a new one.
     */
    private void restartIdleTimer()
    {
        if (idleTask != null) {
            idleTask.cancel();
            idleTimer.cancel();
        }
        
        if (idleTimeout > 0L) {
            idleTask = new AnimationTimerTask(this);
            // With idleTimeout 10000 and 3 series the duration is 3*200+500=1100, so the first
            // replay comes after 11100 ms and later ones follow every 11100 ms.
            long delay = idleTimeout + getAnimationDuration();
            idleTimer = new Timer();
            idleTimer.scheduleAtFixedRate(idleTask, delay, delay);
        }
    }
    
    private int getLegendPosition()
    {
        return legendPosition;
    }
    
    private int getDataMode()
    {
        return dataMode;
    }
    
    /**
     * Turns the overall animProgress into this series' own progress, so the series start one after
     * another with some overlap. With 2 series, series 0 runs over progress 0 to 0.5. Series 1
     * starts at 0.5-0.4=0.1 and ends at 1, so at progress 0.25 it is at (0.25-0.1)/0.9≈0.17. The
     * result is clamped to 0..1.
     */
    protected float getSeriesShare(int seriesIndex)
    {
        int sc = series.size();
        float off0 = 1.0F / sc * seriesIndex;
        float overlap = seriesIndex == 0 ? 0.0F : 1.0F / sc * 0.8F;
        float off1 = off0 - overlap;
        float lim = 1.0F / sc * (seriesIndex + 1);
        float v = (animProgress - off1) / (lim - off1);
        v = Math.max(Math.min(v, 1.0F), 0.0F);
        return v;
    }
    
    /**
     * Splits the series progress v over its points in order, each point taking a share that
     * matches its value's part of the total. With values 1 and 3 (total 4) and v=0.5, point 0
     * spans 0 to 0.25 and is full (1), while point 1 spans 0.25 to 1 and gives
     * (0.5-0.25)/0.75≈0.33.
     */
    protected final float getStackFraction(int seriesIndex, int valueIndex, float v)
    {
        // The ends need no scan: every point is either not yet grown or fully grown.
        if (v == 0.0F || v == 1.0F) {
            return v;
        }
        
        DataSeries s = (DataSeries)series.get(seriesIndex);
        int vc = s.values.size();
        float tot = 0.0F;
        
        for (int i = 0; i < vc; ++i) {
            DataPoint pt = (DataPoint)s.values.get(i);
            if (!Float.isNaN(pt.value)) {
                tot += pt.value;
            }
        }
        
        float fr = 0.0F;
        float sum = 0.0F;
        
        // The loop leaves fr at the fraction of the point valueIndex names; NaN points are skipped
        // and do not add to the running sum.
        for (int i = 0; i < vc; ++i) {
            DataPoint pt = (DataPoint)s.values.get(i);
            float dval = pt.value;
            if (!Float.isNaN(dval)) {
                float val0 = sum / tot;
                float val1 = (sum + dval) / tot;
                fr = Math.max(Math.min((v - val0) / (val1 - val0), 1f), 0f);
                if (valueIndex == i) {
                    break;
                }
                
                sum += pt.value;
            }
        }
        
        return fr;
    }
    
    /**
     * A color of -1 takes the next palette color. The fill uses the color produced by
     * withMinSaturation with minimum 50, while the 2 px stroke uses the raw color. The range is
     * recomputed from every series and the new index is returned.
     */
    public final int addSeries(String label, int color, Float[] values)
    {
        int index = series.size();
        DataSeries ent = new DataSeries();
        ent.label = label;
        if (isAutoColor(color)) {
            ent.color = nextColor();
        }
        else {
            ent.color = color;
        }
        
        ent.fillPaint = new Paint();
        ent.fillPaint.setAntiAlias(true);
        ent.fillPaint.setStyle(android.graphics.Paint.Style.FILL);
        ent.fillPaint.setColor(withMinSaturation(ent.color, 50));
        ent.strokePaint = new Paint(ent.fillPaint);
        ent.strokePaint.setColor(ent.color);
        ent.strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        ent.strokePaint.setStrokeWidth(2.0F);
        ent.strokePaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        ent.highlightPaint = new Paint(ent.fillPaint);
        ent.highlightPaint.setColor(withMinSaturation(ent.color, 100));
        series.add(index, ent);
        
        for (int i = 0; i < values.length; ++i) {
            DataPoint dp = new DataPoint();
            dp.value = values[i];
            ent.values.add(dp);
        }
        
        computeRange();
        return index;
    }
    
    protected void onIdle() {
    }
    
    /**
     * Takes effect at the next computeRange or reset; NaN returns the bound to the data.
     */
    public final void setFixedMin(float val)
    {
        fixedMin = val;
    }
    
    /**
     * Tick spacing is the power of ten of the larger magnitude, at least 1. It is halved if fewer
     * than 2 steps fit (only when above 1) and doubled if more than 10 fit. For 0..350 the step is
     * 100, giving ticks 0 to 300; for 0..15 it starts at 10, gives 1.5 steps, and is halved to 5,
     * giving ticks 0, 5, 10 and 15.
     */
    protected final void drawYAxis(Canvas canvas, RectF layout)
    {
        double v0 = Math.abs(maxValue);
        double v1 = Math.abs(minValue);
        int times = (int)Math.max((float)Math.log10(v0), (float)Math.log10(v1));
        int units = (int)Math.pow(10.0, times);
        units = Math.max(units, 1);
        float rng = maxValue - minValue;
        
        if (rng / units < 2.0F && units > 1) {
            units /= 2;
        }
        
        if (rng / units > 10.0F) {
            units <<= 1;
        }
        
        int val = (int)minValue;
        float y = minValue - val % units;
        float len = getUnitSize() / 2f;
        
        while (y <= maxValue) {
            float ly = layout.height();
            // Maps the value linearly so that minValue lands on layout.bottom and maxValue on
            // layout.top.
            float lry = layout.bottom - ly * ((y - minValue) / (maxValue - minValue));
            canvas.drawLine(layout.left - len, lry, layout.left, lry, paints.axisPaint);
            // The label is right-aligned 1.5 tick lengths left of the axis, and a third of the
            // text size down centers it on the line.
            drawOutlinedText(canvas, formatLabel(y), layout.left - len * 1.5F, lry
                             + paints.yLabelPaint.getTextSize() / 3F, paints.yLabelPaint,
                             paints.yLabelOutlinePaint);
            // Draws a gridline from the tick across the full chart width.
            canvas.drawLine(layout.left - len, lry, layout.right, lry, paints.axisPaint);
            y += units;
        }
    }
    
    /**
     * Gives each legend entry an equal slice of the chart width and centers its label one text
     * height below the chart bottom.
     */
    protected void drawSeriesLabels(Canvas canvas, RectF chartLayout, RectF legendLayout)
    {
        int sc = legendEntries.size();
        float dx = chartLayout.width() / sc;
        
        for (int si = 0; si < sc; ++si) {
            RectF lbl = new RectF(chartLayout);
            lbl.left += si * dx;
            lbl.right = lbl.left + dx;
            lbl.top = chartLayout.bottom;
            lbl.bottom = legendLayout.bottom;
            LegendEntry ent = (LegendEntry)legendEntries.get(si);
            if (ent.label != null) {
                float x = lbl.centerX();
                float y = lbl.top + paints.textPaint.getTextSize();
                drawOutlinedText(canvas, ent.label, x, y, paints.textPaint, paints.textOutlinePaint);
            }
        }
    }
    
    /**
     * Fills the three rectangles passed in; nothing is returned. With the frame visible, the
     * chart's left edge moves in by one unit plus the width of maxValue's label, to make room for
     * the y labels. The bottom always moves up one unit, plus another unit when the frame is
     * visible, and the top moves down two units.
     */
    protected final void computeLayout(RectF chartLayout, RectF legendLayout, RectF entireLayout)
    {
        if (getLegendPosition() == 0) {
            legendLayout.left = 0.0F;
            legendLayout.right = 0.0F;
            legendLayout.top = 0.0F;
            legendLayout.bottom = 0.0F;
            entireLayout.left = 0.0F;
            entireLayout.top = 0.0F;
            entireLayout.right = getWidth();
            entireLayout.bottom = getHeight();
            float titleHeight = 0.0F;
            float labelAreaHeight = 0.0F;
            
            if (isFrameVisible()) {
                titleHeight = getUnitSize();
                float yaxisLabelWidth = paints.yLabelPaint.measureText(formatLabel(maxValue));
                titleHeight += yaxisLabelWidth;
                labelAreaHeight = getUnitSize();
            }
            
            chartLayout.left = entireLayout.left + titleHeight;
            chartLayout.top = entireLayout.top + getUnitSize() * 2.0F;
            chartLayout.right = entireLayout.right;
            chartLayout.bottom = entireLayout.bottom - getUnitSize() - labelAreaHeight;
        }
        else if (getLegendPosition() == 1) {
            // The legend is as wide as the widest label plus four units, capped at a third of the
            // view, and is centered vertically. With a unit of 20 px, a 600x400 view, an 80 px
            // label and 3 entries, it is min(160,200)=160 wide at x 440, with height 40+90=130
            // from y 135 to 265.
            float legendWidth = getWidth() / 3;
            float lw = getMaxLabelWidth();
            float il = 1.5F * getUnitSize();
            float tl = 2.0F * getUnitSize();
            float hp = 2.0F * getUnitSize();
            float vp = 2.0F * getUnitSize();
            float entryHeight = il * getSeriesCount();
            legendLayout.left = getWidth() - Math.min(lw + hp + tl, legendWidth);
            legendLayout.right = getWidth();
            legendLayout.top = (getHeight() - (vp + entryHeight)) / 2.0F;
            legendLayout.bottom = legendLayout.top + (vp + entryHeight);
            entireLayout.left = 0.0F;
            entireLayout.top = 0.0F;
            entireLayout.right = legendLayout.left;
            entireLayout.bottom = getHeight();
            float titleHeight = 0.0F;
            float labelAreaHeight = 0.0F;
            
            if (isFrameVisible()) {
                titleHeight = getUnitSize();
                float yaxisLabelWidth = paints.yLabelPaint.measureText(formatLabel(maxValue));
                titleHeight += yaxisLabelWidth;
                labelAreaHeight = getUnitSize();
            }
            
            chartLayout.left = entireLayout.left + titleHeight;
            chartLayout.top = entireLayout.top + getUnitSize() * 2.0F;
            chartLayout.right = entireLayout.right;
            chartLayout.bottom = entireLayout.bottom - getUnitSize() - labelAreaHeight;
        }
    }
    
    /**
     * Rebuilds legendEntries with one entry per label and then applies colors by index. A color
     * beyond the labels adds an entry with a null label, and -1 takes the next palette color. The
     * first pass builds paints with color 0; the second rebuilds them once a color is set.
     */
    public final void setLabelsAndColors(ArrayList labels, ArrayList colors)
    {
        int i;
        for (legendEntries.clear(), i = 0; i < labels.size(); ++i) {
            LegendEntry ent = new LegendEntry();
            legendEntries.add(ent);
            ent.label = (String)labels.get(i);
            initSeriesPaints(ent);
        }
        
        for (i = 0; i < colors.size(); ++i) {
            LegendEntry ent;
            if (i < legendEntries.size()) {
                ent = (LegendEntry)legendEntries.get(i);
            }
            else {
                ent = new LegendEntry();
                legendEntries.add(ent);
            }
            
            ent.color = ((Integer)colors.get(i)).intValue();
            if (ent.color == -1) {
                assignColor(ent);
            }
            
            initSeriesPaints(ent);
        }
    }
    
    /**
     * Only series is cleared, and legendEntries stays. Without a fixed bound, minValue and
     * maxValue keep their old values.
     */
    public final void reset()
    {
        series.clear();
        if (!Float.isNaN(fixedMin)) {
            minValue = fixedMin;
        }
        
        if (!Float.isNaN(fixedMax)) {
            maxValue = fixedMax;
        }
        
        requestRedraw();
    }
    
    public final void setFixedMax(float val)
    {
        fixedMax = val;
    }
    
    /**
     * postInvalidate may be called from any thread, including here during construction.
     */
    public final void setLegendPosition(int pos)
    {
        legendPosition = pos;
        postInvalidate();
    }
    
    /**
     * The border is inset by half a unit. Each row is 1.5 units tall, starts one unit below the
     * top and is inset one unit on each side. It holds a one-unit color swatch trimmed a quarter
     * unit top and bottom, with text starting 1.5 units in.
     */
    protected final void drawLegend(Canvas canvas, RectF layout)
    {
        if (getLegendPosition() != 0) {
            RectF objRect = new RectF(layout);
            float radius = getUnitSize() / 2f;
            objRect.left += radius;
            objRect.top += radius;
            objRect.right -= radius;
            objRect.bottom -= radius;
            canvas.drawRect(objRect, paints.axisPaint);
            int sc = getSeriesCount();
            float ih = 1.5F * getUnitSize();
            float tl = 2.0F * getUnitSize();
            float padding = 2.0F * getUnitSize();
            
            for (int si = 0; si < sc; ++si) {
                LegendEntry ent = getSeries(si);
                if (ent != null) {
                    RectF lo = new RectF();
                    lo.left = layout.left + tl / 2.0F;
                    lo.top = layout.top + si * ih + padding / 2.0F;
                    lo.right = layout.right - tl / 2.0F;
                    lo.bottom = lo.top + ih;
                    RectF colorRect = new RectF(lo);
                    colorRect.right = colorRect.left + getUnitSize();
                    colorRect.top += getUnitSize() / 4.0F;
                    colorRect.bottom -= getUnitSize() / 4.0F;
                    Paint cp = new Paint();
                    cp.setAntiAlias(true);
                    cp.setStyle(android.graphics.Paint.Style.FILL);
                    cp.setColor(ent.color);
                    canvas.drawRect(colorRect, cp);
                    RectF tr = new RectF(lo);
                    tr.left = (float)(tr.left + getUnitSize() * 1.5D);
                    // The shared legendPaint is recolored for each row, using the text color
                    // ColorUtils.getTextColor derives from the entry color.
                    paints.legendPaint.setColor(ColorUtils.getTextColor(ent.color));
                    if (ent.label != null) {
                        canvas.drawText(ent.label, tr.left, tr.centerY() + paints.legendPaint.getTextSize()
                                        / 3F, paints.legendPaint);
                    }
                }
            }
        }
    }
    
    /**
     * Draws only the left and bottom axis lines of the chart rectangle.
     */
    protected void drawFrame(Canvas canvas, RectF chartLayout, RectF legendLayout)
    {
        if (frameVisible) {
            canvas.drawLine(chartLayout.left, chartLayout.top, chartLayout.left, chartLayout.bottom,
                            paints.axisPaint);
            canvas.drawLine(chartLayout.left, chartLayout.bottom, chartLayout.right, chartLayout.bottom,
                            paints.axisPaint);
        }
    }
    
    /**
     * Ten density-independent pixels rounded to whole pixels: density 1.5 gives 15 and density 2
     * gives 20. The cached value comes from the context of the first view that asks.
     */
    final float getUnitSize()
    {
        if (unitSize == 0) {
            unitSize = (int)(getContext().getResources().getDisplayMetrics().density * 10.0F + 0.5F);
        }
        
        return unitSize;
    }
    
    /**
     * 0 makes legend lookups read series; other values make them read legendEntries.
     */
    public final void setDataMode(int mode)
    {
        dataMode = mode;
        postInvalidate();
    }
    
    /**
     * 500 ms plus 200 ms per series, so 3 series take 1100 ms.
     */
    public long getAnimationDuration()
    {
        return series.size() * 200 + 500;
    }
    
    /**
     * False unless the view itself is VISIBLE. Inside a MOMLUIFrameLayout its activity must also
     * be reported resumed. In every case the screen must be on.
     */
    public final boolean isVisibleToUser()
    {
        boolean v;
        if (getVisibility() != VISIBLE) {
            v = false;
        }
        else {
            ViewParent p = getParent();
            if (p instanceof MOMLUIFrameLayout) {
                MOMLUIFrameLayout f = (MOMLUIFrameLayout)p;
                if (f.getMomlContext().getActivityEventManager().isResumed()) {
                    PowerManager pm = (PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
                    v = pm.isScreenOn();
                }
                else {
                    v = false;
                }
            }
            else {
                PowerManager pm = (PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
                v = pm.isScreenOn();
            }
        }
        return v;
    }
    
    /**
     * Can be reached from the Timer thread through AnimationTimerTask. The equality check keeps a
     * second animation thread from starting while one is running.
     */
    public void startAnimation()
    {
        if (animProgress == 1.0F && isVisibleToUser()) {
            animProgress = 0.0F;
            animStartTime = System.currentTimeMillis();
            animEndTime = animStartTime + getAnimationDuration();
            (new Thread(new AnimationTask(this))).start();
        }
    }
    
    public final void enableIdleTimer()
    {
        idleTimeout = 10000L;
        restartIdleTimer();
    }
    
    /**
     * The check is true for negative or NaN values, so a second call starts no new thread while
     * the watch keeps idleProgress at 0 or above.
     */
    public final void startIdleWatch()
    {
        if (!(idleProgress >= 0.0F)) {
            idleProgress = 0.0F;
            (new Thread(new IdleWatchTask(this))).start();
        }
    }
    
    /**
     * No method here sets frameVisible back to true.
     */
    public final void hideFrame()
    {
        frameVisible = false;
        postInvalidate();
    }
    
    public final boolean isFrameVisible()
    {
        return frameVisible;
    }
    
    public final float getFixedMin()
    {
        return fixedMin;
    }
    
    public final float getFixedMax()
    {
        return fixedMax;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        RectF chartLayout = new RectF();
        RectF legendLayout = new RectF();
        RectF entireLayout = new RectF();
        // The layout is recomputed on every draw, so changes to size, legend position or data show
        // at the next frame.
        computeLayout(chartLayout, legendLayout, entireLayout);
        if (isFrameVisible()) {
            drawFrame(canvas, chartLayout, entireLayout);
        }
        
        drawLegend(canvas, legendLayout);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Sets every text paint to one unit on each layout; the null checks skip any paint not yet
        // built.
        super.onLayout(changed, left, top, right, bottom);
        if (paints.legendPaint != null) {
            paints.legendPaint.setTextSize(getUnitSize());
        }
        
        if (paints.textPaint != null) {
            paints.textPaint.setTextSize(getUnitSize());
        }
        
        if (paints.textOutlinePaint != null) {
            paints.textOutlinePaint.setTextSize(getUnitSize());
        }
        
        if (paints.yLabelPaint != null) {
            paints.yLabelPaint.setTextSize(getUnitSize());
        }
        
        if (paints.yLabelOutlinePaint != null) {
            paints.yLabelOutlinePaint.setTextSize(getUnitSize());
        }
        
        if (paints.centerTextPaint != null) {
            paints.centerTextPaint.setTextSize(getUnitSize());
        }
        
        if (paints.centerTextOutlinePaint != null) {
            paints.centerTextOutlinePaint.setTextSize(getUnitSize());
        }
    }
    
    /**
     * Each touch restarts the idle countdown; with idleTimeout 0 it only cancels the pending task.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        restartIdleTimer();
        return super.onTouchEvent(event);
    }
}
