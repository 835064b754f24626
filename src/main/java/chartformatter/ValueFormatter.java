package chartformatter;

/**
 * Turns the values of a data set into the texts drawn beside them.
 */
public abstract class ValueFormatter {
}
