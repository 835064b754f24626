package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served): one slice's value, with a label or with data that
 * this stand-in does not use.
 */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(value);
        this.label = label;
    }

    public PieEntry(float value, Object data) {
        this(value, (String) null);
    }

    public String getLabel() {
        return label;
    }
}
