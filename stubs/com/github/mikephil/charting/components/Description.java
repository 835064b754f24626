package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): the chart's description text, never drawn here.
 */
public class Description extends ComponentBase {
}
