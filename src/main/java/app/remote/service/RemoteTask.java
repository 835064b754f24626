package app.remote.service;

import android.os.RemoteException;
import android.util.Log;

/**
 * One queued call on the holder's service. timestamp is when the task was made.
 */
abstract class RemoteTask {
    final long timestamp = System.currentTimeMillis();
    private final boolean logFailure;

    RemoteTask(ServiceHolder holder, boolean logFailure) {
        this.logFailure = logFailure;
    }

    abstract void run() throws RemoteException;

    /** Called when run throws, so that a task can release whoever waits on it. */
    protected void onFailure() {
    }

    /** Makes the call; a failure (no service included) is logged when asked and goes to onFailure. */
    final void execute() {
        try {
            run();
        } catch (Exception e) {
            if (logFailure) {
                Log.w("RemoteTask", "Call to the service failed", e);
            }
            onFailure();
        }
    }
}
