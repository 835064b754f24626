package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart (not served): turns the values of a data set into the texts drawn
 * beside them.
 */
public abstract class ValueFormatter {
}
