/*
 * Pie-specific settings on top of the base set, fixed to PieEntry: slices, selection shift and
 * value lines.
 */
package chart.dataset;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public interface IPieDataSet extends IDataSet<PieEntry> {
    boolean isAutomaticColors();

    float getSliceSpace();

    boolean isSliceSpaceEnabled();

    float getSelectionShift();

    /**
     * Value and label positions are set independently, both as PieDataSet.ValuePosition.
     */
    PieDataSet.ValuePosition getValuePosition();

    PieDataSet.ValuePosition getLabelPosition();

    float getValueLinePart1Offset();

    float getValueLinePart1Length();

    float getValueLinePart2Length();

    int getSliceCount();

    float getValueLineWidth();

    boolean isDrawEntryLabels();
}
