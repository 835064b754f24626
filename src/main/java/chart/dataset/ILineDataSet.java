package chart.dataset;

import com.github.mikephil.charting.data.Entry;

/**
 * Line set fixed to Entry, adding circle options to the line-radar ones.
 */
public interface ILineDataSet extends ILineRadarDataSet<Entry> {

    int getCircleCount();

    /**
     * Returns the color of the inner circle (the circle-hole).
     */
    int getCircleHoleColor();
}
