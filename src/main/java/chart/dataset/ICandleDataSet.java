package chart.dataset;

import com.github.mikephil.charting.data.CandleEntry;

/**
 * KlineDataSet
 */

public interface ICandleDataSet extends IIconDataSet<CandleEntry> {

    /**
     * Returns the width of the lines that mark the highest and lowest values of an
     * entry.
     */
    float getShadowWidth();

    /**
     * Returns the space between bars.
     */
    float getBodySpace();

    /**
     * Returns the color of the shadow lines.
     */
    int getShadowColor();

    /**
     * Returns the width of the left and right borders of each candle.
     */
    float getIncreasingWidth();

    /**
     * Returns the color for increasing entries.
     */
    int getIncreasingColor();

    /**
     * Returns the color for decreasing entries.
     */
    int getDecreasingColor();

    /**
     * Returns true if candles are showing.
     */
    boolean isShowCandleBar();
}
