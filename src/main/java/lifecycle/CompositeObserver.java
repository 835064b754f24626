package lifecycle;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import observer.LifecycleObserver;

import utils.CollectionUtils;

public final class CompositeObserver implements Lifecycle {
  /**
   * A weak-keyed set, so an observer reachable from nowhere else can drop out without
   * removeObserver being called. Membership follows the observer's equals and hashCode.
   */
  private final Set<LifecycleObserver<?>> observers =
      Collections.newSetFromMap(new WeakHashMap<LifecycleObserver<?>, Boolean>());

  /** Calls {@link LifecycleObserver#start()} on all added observers. */
  @Override
  public void start() {
    // The callback order follows the weak set's iteration, which has no defined order. Observers
    // must not rely on being called before or after one another.
    for (LifecycleObserver<?> observer : CollectionUtils.toList(observers)) {
      observer.start();
    }
  }

  /** Removes all observers. */
  public void clearObservers() {
    observers.clear();
  }

  /** Calls {@link LifecycleObserver#stop()} on all added observers. */
  @Override
  public void stop() {
    for (LifecycleObserver<?> observer : CollectionUtils.toList(observers)) {
      observer.stop();
    }
  }

  /** Returns the current observers as a list. */
  public List<LifecycleObserver<?>> getObservers() {
    return CollectionUtils.toList(observers);
  }

  /**
   * Adds the given observer to the observers that will receive {@link #start()}, {@link
   * #stop()} and {@link #onDestroy()} calls. Observers are held weakly.
   */
  public void addObserver(LifecycleObserver<?> observer) {
    observers.add(observer);
  }

  public void removeObserver(LifecycleObserver<?> observer) {
    observers.remove(observer);
  }

  /** Calls {@link LifecycleObserver#onDestroy()} on all added observers. */
  @Override
  public void onDestroy() {
    for (LifecycleObserver<?> observer : CollectionUtils.toList(observers)) {
      observer.onDestroy();
    }
  }
}
