package com.eltavia.heatcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * React Native's part and the system's, for the example and the tests: React Native's JavaScript
 * runtime cannot run here. Robolectric's Bluetooth shadows stand in for the phone's Bluetooth.
 */
final class ReactNativeSide {

    private ReactNativeSide() {
    }

    /** Makes the context as React Native does and asks the app's package for the module by name. */
    static BtPeripheralBond module(Application application) {
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        for (NativeModule module : new BtPeripheralBondPackage().createNativeModules(reactContext)) {
            if (module.getName().equals("BtPeripheralBond")) {
                return (BtPeripheralBond) module;
            }
        }
        // Null only if the package stops offering a module by this name; callers would then fail
        // on first use.
        return null;
    }

    /** Sets the device's bond state and sends the broadcast the system would send for it. */
    static void sendBondState(Application application, BluetoothDevice device, int state) {
        // Set first, so the device's own bond state agrees with the state carried in the
        // broadcast.
        shadowOf(device).setBondState(state);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        application.sendBroadcast(intent);
        // Robolectric holds the broadcast on the main looper; idling delivers it before returning,
        // so callers can assert straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records what JavaScript would receive. PromiseImpl's own reject builds a native map; every
     * other reject ends in the one overridden here.
     */
    static class RecordingPromise extends PromiseImpl {
        final List<String> settled = new ArrayList<>();

        RecordingPromise() {
            // Both settle paths are overridden to record instead, so the callbacks are never
            // called and null does.
            super(null, null);
        }

        @Override
        public void resolve(Object value) {
            settled.add("resolve " + value);
        }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
            settled.add("reject " + code + " " + message);
        }

        @Override
        public String toString() {
            // A promise settled more than once shows every entry, e.g. "resolve true, reject 1
            // Create bond failed".
            return settled.isEmpty() ? "pending" : String.join(", ", settled);
        }
    }
}
