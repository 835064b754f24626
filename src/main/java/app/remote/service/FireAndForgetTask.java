/*
 * Remote task that, when run, calls send on the owner's service with code 5, the stored name and
 * the wrapped value, and fills the two remaining slots with wrapped nulls.
 */
package app.remote.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class FireAndForgetTask extends RemoteTask {
    FireAndForgetTask(ServiceHolder owner, boolean fireOnlyWhenBound, int level, String name, Object value, Object secondValue, Object thirdValue) {
        // Passes false to RemoteTask, where the other tasks here pass true.
        super(owner, false);

        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    @Override
    final void run() throws RemoteException {
        Preconditions.checkNotNull(ServiceHolder.getService(owner)).send(5, name, ObjectWrapper.wrap(value), ObjectWrapper.wrap(null), ObjectWrapper.wrap(null));
    }

    final ServiceHolder owner;
    final String name;
    final Object value;
}
