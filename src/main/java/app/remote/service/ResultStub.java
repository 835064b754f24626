package app.remote.service;

import android.os.Bundle;
import android.os.Parcel;

/**
 * The binder side of a result callback: call 1 carries a Bundle (or null) that goes to setResult.
 */
public abstract class ResultStub extends ServiceStub {
    public static final String DESCRIPTOR = "app.remote.service.ResultCallback";
    public static final int CALL_SET_RESULT = 1;

    protected ResultStub() {
        super(DESCRIPTOR);
    }

    public abstract void setResult(Bundle bundle);

    @Override
    protected boolean dispatchTransact(int code, Parcel parcel, Parcel reply, int flags) {
        if (code != CALL_SET_RESULT) {
            return false;
        }
        setResult(parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
