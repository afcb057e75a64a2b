/*
 * Exposes Bluetooth pairing to the JavaScript side of a React Native app. It can check whether a
 * hardware address is among the adapter's bonded devices, remove a bond, or start a new one.
 * Checking and unbonding settle their promise at once with a boolean. Bonding instead hands its
 * promise to a BtPeripheralReceiver, which settles it later from bond-state broadcasts. Every call
 * identifies the device by the address string JavaScript passes, and the bond and unbond calls on
 * BluetoothDevice are made through reflection.
 */
package com.eltavia.heatcontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.Set;

public class BtPeripheralBond extends ReactContextBaseJavaModule {
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * getName returns this, and JavaScript looks the module up under this name.
     */
    static final String REACT_CLASS = "BtPeripheralBond";
    public static final String TAG = "BT_Bond";

    public BtPeripheralBond(ReactApplicationContext reactContext) {
        super(reactContext);
        // The adapter is fetched once here, and every lookup, unbond and bond goes through it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void isPairedDevice(String peripheral, final Promise promise) {

        // A null result means no bonded device's address exactly equals the string, compared with
        // String.equals, so case matters.
        BluetoothDevice device = getPairedDevice(peripheral);
        if (device == null) {
            Log.i(TAG, "Device " + peripheral + " is not paired");
            promise.resolve(false);
        } else {
            Log.i(TAG, "Device " + peripheral + " is paired");
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void unbondDevice(String deviceId, Promise promise) {

        BluetoothDevice device = getPairedDevice(deviceId);
        if (device != null) {
            Log.i(TAG, "Attempting to unbond: " + deviceId);
            // This resolves true as soon as removeBond returns without throwing; it does not wait
            // for any bond-state broadcast.
            promise.resolve(unpairDevice(device));
        } else {
            Log.e(TAG, "Could not find device to unbond: " + deviceId);
            promise.resolve(false);
        }
    }


    @ReactMethod
    public void bondDevice(String deviceId, Promise promise) {

        // Get a BluetoothDevice object for the given Bluetooth hardware mac

        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceId);

        ReactApplicationContext context = this.getReactApplicationContext();

        // Register for bond state changes; the receiver settles the promise and unregisters itself
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        BtPeripheralReceiver receiver = new BtPeripheralReceiver(deviceId, context, promise);
        // The receiver is registered before createBond runs, so a state change broadcast right
        // after bonding starts still reaches it.
        context.registerReceiver(receiver, filter);

        Log.i(TAG, "Starting to create bond to device: " + deviceId);

        // Bonding did not start: no broadcast will settle the promise, so the receiver goes too.
        if (!createBond(bluetoothDevice)) {
            context.unregisterReceiver(receiver);
            // When createBond succeeds nothing is settled here; the promise stays pending until
            // the receiver sees a final state.
            promise.reject("1", "Create bond failed");
        }
    }


    /**
     * Maps any thrown error, a null return or false to false, so the caller only learns whether
     * bonding started.
     */
    protected boolean createBond(BluetoothDevice device) {
        try {
            final Class cls = Class.forName("android.bluetooth.BluetoothDevice");
            final Method method = cls.getMethod("createBond");

            final Boolean result = (Boolean) method.invoke(device);

            // The null check guards the unboxing of the reflective result.
            return result != null && result;

        } catch (Throwable tr) {
            Log.e(TAG, "Create bond failed: " + tr.getMessage());
            return false;
        }
    }

    /*
        Helpers
     */

    private BluetoothDevice getPairedDevice(String peripheral) {
        // Linear scan over the bonded set; the first device whose address matches wins.
        final Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : bondedDevices) {
            if (device.getAddress().equals(peripheral)) {
                return device;
            }
        }
        // we did not find the device, return null
        return null;
    }

    private boolean unpairDevice(BluetoothDevice device) {
        try {
            // This looks up the no-argument removeBond; its return value is ignored, and any
            // exception from lookup or invocation is logged and reported as false.
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }

        return true;
    }
}
