package chartutils;

/**
 * A point on a chart, such as the offset of a data set's icons.
 */
public class ChartPoint {
}
