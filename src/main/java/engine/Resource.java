package engine;

/**
 * A value that holds something to give back once it is no longer used.
 */
public interface Resource<T> {
    T get();

    /** Gives back what the value holds; get must not be called afterwards. */
    void recycle();
}
