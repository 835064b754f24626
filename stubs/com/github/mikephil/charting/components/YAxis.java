package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): the y axis, named here for which side a data set is
 * plotted against.
 */
public class YAxis {
    /** Which y axis a data set is plotted against. */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }
}
