package chartcomponents;

public class ChartAxis {
    /** Which y axis a data set is plotted against. */
    public enum AxisDependencies {
        LEFT,
        RIGHT
    }
}
