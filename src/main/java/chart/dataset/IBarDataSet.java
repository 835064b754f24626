package chart.dataset;

import chartdata.ChartEntry;

/**
 * Interface for bar data sets.
 */
public interface IBarDataSet extends ILabeledDataSet<ChartEntry> {

    /**
     * Returns whether or not the entries in this set are stacked bars, or single-values.
     */
    boolean isStacked();

    /**
     * Returns the stack size of this DataSet.
     */
    int getStackSize();

    /**
     * Returns the labels used for the different value-stacks.
     */
    String[] getStackLabels();
}
