// Stand-in for the service on the far side of the queued remote calls, which lives outside this
// app: it keeps the properties it is sent, answers a request with the property of that name, and
// acknowledges the other calls that take a callback with an empty result.
package app.remote.service;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.HashMap;
import java.util.Map;

public class StandInRemoteService implements RemoteService {
    private final Map<String, Object> properties = new HashMap<>();

    @Override
    public void send(int level, String name, IObjectWrapper value, IObjectWrapper secondValue, IObjectWrapper thirdValue) {
        properties.put(name, ObjectWrapper.unwrap(value));
    }

    @Override
    public void setProperty(String name, String key, IObjectWrapper value, boolean flag, long timestamp) {
        properties.put(key, ObjectWrapper.unwrap(value));
    }

    @Override
    public void registerCallback(ResultStub callback) {
        callback.setResult(new Bundle());
    }

    @Override
    public void unregisterCallback(ResultStub callback) {
        callback.setResult(new Bundle());
    }

    @Override
    public void request(String name, ResultStub callback) {
        Bundle result = new Bundle();
        Object value = properties.get(name);
        result.putString("r", value == null ? null : value.toString());
        callback.setResult(result);
    }

    @Override
    public void scheduleCall(String packageName, String key, boolean enabled, ResultStub callback) {
        callback.setResult(new Bundle());
    }

    @Override
    public void sendBundle(Bundle bundle, ResultStub callback, long timestamp) {
        callback.setResult(new Bundle());
    }

    @Override
    public void startSession(String name, String tag, Bundle extras, boolean requireAck, boolean persistent, long timestamp) {
    }
}
