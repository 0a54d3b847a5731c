/*
 * Plain holder of public, mutable Paint fields with no logic; every field stays null until
 * something assigns it.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Paint;

/**
 * The paints shared by a chart's frame, labels and legend. AnimatedChartView builds them and
 * onLayout sizes the text paints.
 */
final class ChartPaints
{
    public Paint axisPaint;
    public Paint framePaint;
    public Paint textPaint;
    public Paint textOutlinePaint;
    public Paint legendPaint;
    public Paint yLabelPaint;
    public Paint yLabelOutlinePaint;
    public Paint centerTextPaint;
    public Paint centerTextOutlinePaint;
}
