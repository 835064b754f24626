/*
 * Remote task that sends a named request to the service, along with a BlockingResult for the
 * reply.
 */
package app.remote.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class RequestTask extends RemoteTask {
    RequestTask(ServiceHolder owner, String name, BlockingResult callback) {
        super(owner, true);

        this.owner = owner;
        this.name = name;
        this.callback = callback;
    }

    @Override
    final void run() throws RemoteException {
        Preconditions.checkNotNull(ServiceHolder.getService(owner)).request(name, callback);
    }

    @Override
    protected final void onFailure() {
        callback.setResult(null);
    }

    final ServiceHolder owner;
    final String name;
    final BlockingResult callback;
}
