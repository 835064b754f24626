/*
 * Declares the service calls that the queued RemoteTasks make through ServiceHolder, which runs
 * them one at a time. Any method may throw RemoteException. RemoteTask.execute catches it, logs it
 * when asked and calls onFailure, so the failure never reaches the code that queued the task.
 * Calls that take a ResultStub get their answer later as a Bundle, or null, through its setResult
 * method.
 */
package app.remote.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * The calls the queued tasks make on the service; answers come back through the ResultStub
 * callbacks.
 */
public interface RemoteService {
    void send(int level, String name, IObjectWrapper value, IObjectWrapper secondValue, IObjectWrapper thirdValue) throws RemoteException;

    void setProperty(String name, String key, IObjectWrapper value, boolean flag, long timestamp) throws RemoteException;

    /**
     * The same ResultStub passed here is the one to pass to unregisterCallback.
     */
    void registerCallback(ResultStub callback) throws RemoteException;

    void unregisterCallback(ResultStub callback) throws RemoteException;

    void request(String name, ResultStub callback) throws RemoteException;

    void scheduleCall(String packageName, String key, boolean enabled, ResultStub callback) throws RemoteException;

    void sendBundle(Bundle bundle, ResultStub callback, long timestamp) throws RemoteException;

    void startSession(String name, String tag, Bundle extras, boolean requireAck, boolean persistent, long timestamp) throws RemoteException;
}
