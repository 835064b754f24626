/*
 * A lazily created singleton that switches the device's Bluetooth adapter on or off.
 */
package controller;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Turns Bluetooth on or off.
 */
public final class BluetoothController {
    private static BluetoothController instance;
    private final Context context;

    private BluetoothController(Context context) {
        // Keeps the application context, so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore the context
     * they pass.
     */
    public static synchronized BluetoothController getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothController(context);
        }
        return instance;
    }

    /**
     * The second flag asks for nothing more; every caller passes false.
     */
    @SuppressLint("MissingPermission")
    public void setBluetoothEnabled(boolean on, boolean unused) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A null adapter, as on a device without Bluetooth, makes the call do nothing.
        if (adapter != null) {
            if (on) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }
}
