package r3;

/**
 * One hour's battery level on the history chart.
 */
public class ChartPoint {
    public int value;
    public boolean hasData;
    public boolean showLabel;
}
