/*
 * One chart value; NaN marks a gap that the range and stacking code skip.
 */
package org.fenmevex.moml.core.framework;

final class DataPoint
{
    public float value;
}
