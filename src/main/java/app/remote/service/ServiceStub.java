/*
 * Server side of a Binder interface. The constructor attaches this object under the descriptor, so
 * a caller in the same process can reach it without a transaction. onTransact screens each
 * incoming call, then hands it to dispatchTransact, which subclasses override.
 */
package app.remote.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {
    protected ServiceStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // System transactions go to Binder first; user calls must carry our interface token
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, parcel, reply, flags)) {
                return true;
            }
        } else {
            // enforceInterface throws a SecurityException when the token the caller wrote does not
            // match this stub's descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        
        return dispatchTransact(code, parcel, reply, flags);
    }

    protected boolean dispatchTransact(int code, Parcel parcel, Parcel reply, int flags) {
        throw null;
    }
}
