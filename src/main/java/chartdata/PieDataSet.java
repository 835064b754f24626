package chartdata;

public class PieDataSet {
    /** Where a slice's value or label is drawn. */
    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }
}
