/*
 * Hands a Bundle from one thread to a thread that blocks for it. setResult stores the bundle and
 * wakes a waiter, and awaitResult waits up to a timeout and returns whatever is stored. One
 * AtomicReference acts as both the monitor and the holder of the value, and a flag lets a late
 * caller skip waiting.
 */
package app.remote.service;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingResult extends ResultStub {
    @Override
    public final void setResult(Bundle bundle) {
        // The value is stored and the flag raised under the same monitor awaitResult holds, so a
        // waiter either sees the flag already set or is woken by notify.
        synchronized (lock) {

            try {
                lock.set(bundle);
                resultReady = true;
            } finally {
                lock.notify();
            }
        }
    }

    public final String awaitString(long timeout) {
        final Bundle bundle = awaitResult(timeout);

        return (String) castValue(bundle, String.class);
    }

    public final Bundle awaitResult(long timeout) {
        Bundle bundle = null;

        synchronized (lock) {
            try {
                if (!resultReady) {
                    // Waiting releases the monitor for setResult, and wait(0) waits with no limit;
                    // on timeout the get below yields null.
                    lock.wait(timeout);
                }

                bundle = (Bundle) lock.get();
            } catch (InterruptedException e) {
                // Interrupted while waiting: no result, and the interrupt is kept for the caller
                Thread.currentThread().interrupt();
            }
        }

        return bundle;
    }

    // Reads the "r" entry of the bundle as the expected type; null when absent
    public static final Object castValue(Bundle bundle, Class expectedType) {
        Object object = null;

        if (bundle != null) {
            object = bundle.get("r");

            if (object != null) {
                try {
                    object = expectedType.cast(object);
                } catch (ClassCastException e) {
                    final String message = String.format("Unexpected object type. Expected, Received: %s, %s", expectedType.getCanonicalName(), object.getClass().getCanonicalName());
                    Log.w("AM", message, e);

                    throw e;
                }
            }
        }

        return object;
    }

    private final AtomicReference lock = new AtomicReference();
    private boolean resultReady;
}
