package chart.dataset;

import chartdata.ChartEntry;

/**
 * Line set fixed to ChartEntry, adding circle options to the line-radar ones.
 */
public interface ILineDataSet extends ILineRadarDataSet<ChartEntry> {

    int getCircleCount();

    /**
     * Returns the color of the inner circle (the circle-hole).
     */
    int getCircleHoleColor();
}
