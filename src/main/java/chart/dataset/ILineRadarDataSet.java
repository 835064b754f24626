package chart.dataset;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.data.Entry;

/**
 * Shared line options; ILineDataSet and IIconDataSet both extend this interface.
 */
public interface ILineRadarDataSet<T extends Entry> extends ILabeledDataSet<T> {

    /**
     * Returns the width of the line.
     */
    float getLineWidth();

    /**
     * ``true`` if shading of this DataSet is enabled, ``false`` if not.
     */
    boolean isShadingEnabled();

    /**
     * ``true`` if stepped (step-plot), ``false`` if not.
     */
    boolean isDrawSteppedEnabled();

    /**
     * Kept apart from IDataSet.getDashPathEffect, which this interface also inherits.
     */
    DashPathEffect getLineDashPathEffect();
}
