/*
 * Extends the base data-set contract with a label count.
 */
package chart.dataset;

import com.github.mikephil.charting.data.Entry;

public interface ILabeledDataSet<T extends Entry> extends IDataSet<T> {
    int getLabelCount();
}
