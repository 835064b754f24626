/*
 * Client side of a Binder interface. A subclass gets a parcel that already carries the interface
 * descriptor token, writes its arguments into it, and passes it to transact. transact makes a
 * synchronous call, with flags 0, and rethrows any exception the remote side wrote into the reply.
 */
package app.remote.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {
    protected ServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);

        return data;
    }

    // Sends the request and recycles both parcels, rethrowing any remote exception
    protected final void transact(int what, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            binder.transact(what, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels are recycled here, so callers must not touch the data parcel after
            // transact returns or throws.
            data.recycle();
            reply.recycle();
        }
    }

    private final IBinder binder;
    private final String descriptor;
}
