package observer;

import lifecycle.Lifecycle;

/**
 * Something of type T that follows a lifecycle's start, stop and destroy.
 */
public interface LifecycleObserver<T> extends Lifecycle {
}
