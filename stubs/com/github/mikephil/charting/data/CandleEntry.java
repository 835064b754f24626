package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart (not served): one candle (open, close, high and low) of a candle
 * data set.
 */
public class CandleEntry extends Entry {
    public CandleEntry(float y) {
        super(y);
    }
}
