package chart.dataset;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

/**
 * Adds icon drawing to line-radar sets; ICandleDataSet extends it with CandleEntry.
 */
public interface IIconDataSet<T extends Entry> extends ILineRadarDataSet<T> {

    /**
     * Returns true if icons are drawn next to values, false if not.
     */
    boolean isDrawIcons();

    /**
     * Returns the number of icons.
     */
    int getIconCount();

    int getLastIndex();

    float getIconSize();

    Drawable getIcon();
}
