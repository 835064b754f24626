package chart.dataset;

import chartdata.ChartEntry;

/**
 * Adds a label count to IDataSet; bar and line-radar sets build on it.
 */
public interface ILabeledDataSet<T extends ChartEntry> extends IDataSet<T> {
    int getLabelCount();
}
