package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart (not served): a highlighted slice, by its index.
 */
public class Highlight {
    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
