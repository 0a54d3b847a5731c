/*
 * Shared base for legend rows and data series: a label (null labels are not drawn), an ARGB color,
 * and stroke, fill and highlight paints built by addSeries or initSeriesPaints.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Paint;

class LegendEntry
{
    public String label;
    public int color;
    public boolean selected;
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint highlightPaint;
}
