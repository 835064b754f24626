package chartdata;

/**
 * One value of a chart data set.
 */
public class ChartEntry {
}
