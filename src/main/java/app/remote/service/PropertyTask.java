/*
 * Remote task that carries a name, key, value and flag, and when run forwards them to the
 * service's setProperty with the value wrapped in an ObjectWrapper and the task's timestamp
 * appended.
 */
package app.remote.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class PropertyTask extends RemoteTask {
    PropertyTask(ServiceHolder owner, String packageName, String key, Object value, boolean flag) {
        super(owner, true);

        this.owner = owner;
        this.name = packageName;
        this.key = key;
        this.value = value;
        this.flag = flag;
    }

    @Override
    final void run() throws RemoteException {
        // checkNotNull throws a NullPointerException if the owner has no service when this runs.
        Preconditions.checkNotNull(ServiceHolder.getService(owner)).setProperty(name, key, ObjectWrapper.wrap(value), flag, timestamp);
    }

    final ServiceHolder owner;
    final String name;
    final String key;
    final Object value;
    final boolean flag;
}
