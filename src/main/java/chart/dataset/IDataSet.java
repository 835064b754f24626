/*
 * Declares what a chart data set of entries of type T supplies to drawing code: label, colors,
 * value text and formatter, highlight, fill, line, circle and dash settings, axis side, curve mode
 * and entry lookup.
 */
package chart.dataset;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public interface IDataSet<T extends Entry> {
    String getLabel();

    void setValueFormatter(ValueFormatter f);

    int getColor();

    ValueFormatter getValueFormatter();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    Typeface getValueTypeface();

    /**
     * Color for one index, alongside getColors for the whole list.
     */
    int getColorAt(int index);

    List<Integer> getColors();

    float getHighlightLineWidth();

    float getFormSize();

    MPPointF getIconsOffset();

    boolean isDrawFilledEnabled();

    /**
     * getEntryIndex and getEntryForIndex map between an entry and its position.
     */
    int getEntryIndex(T e);

    float getFillAlpha();

    YAxis.AxisDependency getAxisDependency();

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
