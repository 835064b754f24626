/*
 * Base for binder services: asBinder returns the stub itself, and onTransact checks each call
 * before passing it to handleTransaction. Subclasses must override handleTransaction, because the
 * default throws a NullPointerException.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseRemoteStub extends Binder implements IInterface {
    protected BaseRemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Codes above IBinder.LAST_CALL_TRANSACTION go to Binder's own handling first. Lower codes
        // must carry this descriptor's interface token, or enforceInterface throws.
        if (code > 16777215) {
            if (super.onTransact(code, parcel, reply, flags)) {
                return true;
            }
        }
        else parcel.enforceInterface(getInterfaceDescriptor());

        return handleTransaction(code, parcel, reply, flags);
    }

    protected boolean handleTransaction(int code, Parcel parcel, Parcel reply, int flags){
        throw null;
    }
}
