package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseRemoteProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected BaseRemoteProxy(IBinder proxy, String descriptor) {
        remote = proxy;
        this.descriptor=descriptor;
    }

    /**
     * The interface token is written first so the receiving stub's enforceInterface check passes.
     */
    protected final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * FLAG_ONEWAY: no reply parcel, the call does not wait. The parcel is recycled here, so callers
     * must not touch it afterwards.
     */
    protected final void transactOneway(int code, Parcel parcel) {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw rethrowUnchecked(e);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * Flag 0 waits for the reply; readException rethrows any exception the remote side wrote. Both
     * parcels are recycled, so callers must not reuse them.
     */
    protected final void transact(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, parcel, reply, 0);
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    // Lets a checked exception pass out of a method that does not declare it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
