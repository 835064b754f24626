package chart.dataset;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import chartcomponents.ChartAxis;
import chartcomponents.LineDataSet;

import chartdata.ChartEntry;

import chartformatter.ValueFormatter;

import chartutils.ChartPoint;

import java.util.List;

/**
 * Base contract for all chart sets; T fixes the entry type getEntryForIndex returns and
 * getEntryIndex accepts.
 */
public interface IDataSet<T extends ChartEntry> {
    String getLabel();

    void setValueFormatter(ValueFormatter f);

    int getColor();

    ValueFormatter getValueFormatter();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    Typeface getValueTypeface();

    int getColorAt(int index);

    List<Integer> getColors();

    float getHighlightLineWidth();

    float getFormSize();

    ChartPoint getIconsOffset();

    boolean isDrawFilledEnabled();

    int getEntryIndex(T e);

    float getFillAlpha();

    ChartAxis.AxisDependencies getAxisDependency();

    /**
     * Every set exposes a LineDataSet mode, including pie and bar sets.
     */
    LineDataSet.Mode getMode();

    /**
     * 曲线平滑度
     */
    float getCubicIntensity();

    T getEntryForIndex(int index);

    boolean isVisible();

    boolean isHighlightEnabled();

    float getCircleSize();

    int getCircleColor(int index);

    boolean isDrawCircles();

    float getLineWidthPx();

    DashPathEffect getDashPathEffect();
}
