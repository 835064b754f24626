package chartdata;

/**
 * One slice of a pie data set.
 */
public class PieEntry extends ChartEntry {
}
