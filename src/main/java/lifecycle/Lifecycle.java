package lifecycle;

/**
 * The three lifecycle events a CompositeObserver passes on.
 */
public interface Lifecycle {
  void start();

  void stop();

  void onDestroy();
}
