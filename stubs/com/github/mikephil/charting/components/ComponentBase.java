package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served): what the chart's parts share, an on/off switch.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
