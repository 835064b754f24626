/*
 * Exercises the binder plumbing in-process: proxies built on ServiceProxy and BaseRemoteProxy
 * write a request parcel and transact it straight into a local stub's binder, so the stub's
 * handler runs on the calling thread and its reply or recorded call can be checked at once.
 * BlockingResult is the hand-off for a value set on one thread and awaited on another, and the
 * last test drives PropertyTask, RequestTask and RegisterCallbackTask through a ServiceHolder.
 */
package app.remote.service;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.ipc.BaseRemoteProxy;
import app.ipc.BaseRemoteStub;

@RunWith(RobolectricTestRunner.class)
public class RemoteCallsTest {
    static class Proxy extends ServiceProxy {
        Proxy(IBinder binder, String descriptor) { super(binder, descriptor); }

        void sendResult(Bundle bundle) throws RemoteException {
            Parcel data = newRequestParcel();
            // Writes 1 before the bundle, the AIDL convention marking that a non-null parcelable
            // follows.
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
            transact(ResultStub.CALL_SET_RESULT, data);
        }
    }

    @Test
    public void proxyRequestReachesTheStubOnlyWithItsToken() throws Exception {
        BlockingResult result = new BlockingResult();
        Bundle bundle = new Bundle();
        bundle.putString("r", "hello");
        new Proxy(result.asBinder(), ResultStub.DESCRIPTOR).sendResult(bundle);
        assertEquals("hello", result.awaitString(1000));

        try {
            // Same bundle but a descriptor that differs from ResultStub.DESCRIPTOR, which the
            // receiving side is expected to refuse with SecurityException.
            new Proxy(new BlockingResult().asBinder(), "other.Descriptor").sendResult(bundle);
            fail("a wrong token must be refused");
        } catch (SecurityException expected) {
        }
    }

    static class Stub extends BaseRemoteStub {
        final List<String> calls = new ArrayList<>();
        Stub() { super("test.Remote"); }

        @Override
        protected boolean handleTransaction(int code, Parcel parcel, Parcel reply, int flags) {
            // Records code, argument and direction; a null reply parcel is how a one-way call
            // shows up here.
            calls.add(code + ":" + parcel.readString() + ":" + (reply == null ? "oneway" : "twoway"));
            if (reply != null) {
                // An exception written into the reply is what the two-way proxy call must rethrow
                // on the caller's side.
                reply.writeException(new IllegalStateException("far side failed"));
            }
            return true;
        }
    }

    static class RemoteProxy extends BaseRemoteProxy {
        RemoteProxy(IBinder binder) { super(binder, "test.Remote"); }

        void call(int code, String arg, boolean oneway) throws RemoteException {
            Parcel data = createRequestParcel();
            data.writeString(arg);
            if (oneway) transactOneway(code, data); else transact(code, data);
        }
    }

    @Test
    public void twoWayCallRethrowsTheFarSideExceptionAndOneWaySendsItsCode() throws Exception {
        Stub stub = new Stub();
        RemoteProxy proxy = new RemoteProxy(stub.asBinder());
        try {
            proxy.call(3, "a", false);
            fail("the far side's exception must be rethrown");
        } catch (IllegalStateException expected) {
            assertEquals("far side failed", expected.getMessage());
        }
        proxy.call(5, "b", true);
        assertEquals(List.of("3:a:twoway", "5:b:oneway"), stub.calls);
    }

    @Test
    public void blockingResultHandsOverAcrossThreadsAndChecksTypes() throws Exception {
        BlockingResult result = new BlockingResult();
        // Nothing was set, so the 10 ms wait is expected to time out with null rather than block.
        assertNull(result.awaitResult(10));
        Bundle bundle = new Bundle();
        bundle.putInt("r", 7);
        new Thread(() -> result.setResult(bundle)).start();
        assertEquals(7, result.awaitResult(5000).getInt("r"));
        assertEquals(7, BlockingResult.castValue(bundle, Integer.class));
        try {
            // The stored value is an int, so asking for it as a string must fail rather than
            // return null.
            result.awaitString(10);
            fail("an int is not a string");
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void tasksCallTheServiceAndReleaseTheirCallbackOnFailure() {
        ServiceHolder holder = new ServiceHolder(new StandInRemoteService());
        // The property set here is read back by the next task through the same holder, giving
        // "dark".
        holder.submit(new PropertyTask(holder, "app", "theme", "dark", true));
        BlockingResult answer = new BlockingResult();
        holder.submit(new RequestTask(holder, "theme", answer));
        assertEquals("dark", answer.awaitString(5000));

        ServiceHolder unbound = new ServiceHolder(null);
        BlockingResult released = new BlockingResult();
        unbound.submit(new RegisterCallbackTask(unbound, released));
        long start = System.currentTimeMillis();
        // With no service the registration task fails and is expected to release the waiter with
        // null long before its 10 s timeout; the 5 s bound tells an early release apart from a
        // timeout.
        assertNull(released.awaitResult(10000));
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
