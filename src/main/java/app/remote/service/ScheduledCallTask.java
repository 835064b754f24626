/*
 * Remote task that forwards a package name, a key and an enabled flag to the service's
 * scheduleCall, and hands over a BlockingResult through which the answer comes back.
 */
package app.remote.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class ScheduledCallTask extends RemoteTask {
    ScheduledCallTask(ServiceHolder owner, String packageName, String key, boolean enabled, BlockingResult callback) {
        super(owner, true);

        this.owner = owner;
        this.packageName = packageName;
        this.key = key;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    final void run() throws RemoteException {
        Preconditions.checkNotNull(ServiceHolder.getService(owner)).scheduleCall(packageName, key, enabled, callback);
    }

    @Override
    protected final void onFailure() {
        callback.setResult(null);
    }

    final ServiceHolder owner;
    final String packageName;
    final String key;
    final boolean enabled;
    final BlockingResult callback;
}
