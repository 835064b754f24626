/*
 * Remote task that registers a BlockingResult with the owner's service. If the task fails,
 * onFailure posts a null result, so a thread waiting on that callback is released at once instead
 * of blocking until its timeout.
 */
package app.remote.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class RegisterCallbackTask extends RemoteTask {
    RegisterCallbackTask(ServiceHolder owner, BlockingResult callback) {
        super(owner, true);

        this.owner = owner;
        this.callback = callback;
    }

    @Override
    final void run() throws RemoteException {
        Preconditions.checkNotNull(ServiceHolder.getService(owner)).registerCallback(callback);
    }

    @Override
    protected final void onFailure() {
        callback.setResult(null);
    }

    final ServiceHolder owner;
    final BlockingResult callback;
}
