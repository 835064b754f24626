package chartcomponents;

public class LineDataSet {
    /** How the points of a line are joined. */
    public enum Mode {
        LINEAR,
        STEPPED,
        CUBIC_BEZIER,
        HORIZONTAL_BEZIER
    }
}
