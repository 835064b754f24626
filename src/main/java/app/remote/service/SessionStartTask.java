/*
 * Remote task that starts a session on the service, passing a name, a tag, an extras bundle,
 * acknowledgement and persistence flags, and a long timeout value.
 */
package app.remote.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class SessionStartTask extends RemoteTask {
    SessionStartTask(ServiceHolder owner, Long timeout, String name, String tag, Bundle extras, boolean requireAck, boolean persistent) {
        super(owner, true);

        this.owner = owner;
        this.timeout = timeout;
        this.name = name;
        this.tag = tag;
        this.extras = extras;
        this.requireAck = requireAck;
        this.persistent = persistent;
    }

    @Override
    final void run() throws RemoteException {
        // Falls back to the task's own timestamp when no value was given
        final long timeoutAsLong = timeout == null ? timestamp : timeout;
        // Example: a null timeout with a timestamp of 1000 sends 1000, but a timeout of 0 sends 0,
        // not the timestamp.
        Preconditions.checkNotNull(ServiceHolder.getService(owner)).startSession(name, tag, extras, requireAck, persistent, timeoutAsLong);
    }
    
    final ServiceHolder owner;
    /**
     * A boxed Long is used so that null can be told apart from any real value, including zero.
     */
    final Long timeout;
    final String name;
    final String tag;
    final Bundle extras;
    final boolean requireAck;
    final boolean persistent;
}
