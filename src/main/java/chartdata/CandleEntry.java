package chartdata;

/**
 * One candle (open, close, high and low) of a candle data set.
 */
public class CandleEntry extends ChartEntry {
}
