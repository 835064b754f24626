/*
 * Remote task that sends a Bundle, its reply callback and the task's timestamp to the service.
 */
package app.remote.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class SendBundleTask extends RemoteTask {
    SendBundleTask(ServiceHolder owner, Bundle bundle, BlockingResult callback) {
        super(owner, true);

        this.owner = owner;
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    final void run() throws RemoteException {
        Preconditions.checkNotNull(ServiceHolder.getService(owner)).sendBundle(bundle, callback, timestamp);
    }

    @Override
    protected final void onFailure() {
        callback.setResult(null);
    }

    final ServiceHolder owner;
    final Bundle bundle;
    final BlockingResult callback;
}
