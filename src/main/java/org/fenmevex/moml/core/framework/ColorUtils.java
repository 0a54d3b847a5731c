/*
 * One static helper that darkens a colour for use as text.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Color;

/**
 * Colour helpers for chart text.
 */
final class ColorUtils
{
    /**
     * The legend text colour for an entry's colour: the same hue at two fifths of each channel,
     * opaque, so that it stays readable on the chart's light background. Example: the palette's
     * (255,148,175) gives (102,59,70).
     */
    static int getTextColor(int color)
    {
        // Multiplying before dividing keeps precision, since integer division floors: 148*2/5 is
        // 59, while 148/5*2 would be 58. The input's alpha is dropped.
        return Color.rgb(Color.red(color) * 2 / 5, Color.green(color) * 2 / 5, Color.blue(color) * 2 / 5);
    }
}
