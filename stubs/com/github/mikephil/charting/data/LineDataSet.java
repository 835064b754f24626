package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served): a line data set, named here for how its points are
 * joined.
 */
public class LineDataSet {
    /** How the points of a line are joined. */
    public enum Mode {
        LINEAR,
        STEPPED,
        CUBIC_BEZIER,
        HORIZONTAL_BEZIER
    }
}
