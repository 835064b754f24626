package chart.dataset;

import com.github.mikephil.charting.data.Entry;

/**
 * Interface for bar data sets.
 */
public interface IBarDataSet extends ILabeledDataSet<Entry> {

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
