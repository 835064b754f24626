package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart (not served): a point on a chart, such as the offset of a data set's
 * icons.
 */
public class MPPointF {
}
