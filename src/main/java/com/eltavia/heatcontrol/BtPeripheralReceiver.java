/*
 * Listens for bond-state broadcasts on behalf of a single bondDevice call and settles that call's
 * JavaScript promise once the target device reaches a final state. Broadcasts for other addresses
 * are skipped. BONDING only logs, while BONDED, NONE or any other state unregister the receiver
 * and then settle the promise. The promise field is cleared on first settlement, so a later
 * broadcast cannot resolve or reject it twice.
 */
package com.eltavia.heatcontrol;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;

public class BtPeripheralReceiver extends BroadcastReceiver {
    private final String deviceId;
    /**
     * This is the context the receiver was registered on, so unregistering must go through it
     * rather than the context passed to onReceive.
     */
    private final Context context;
    private Promise reactPromise;

    BtPeripheralReceiver(String deviceId, Context context, Promise promise) {
        this.deviceId = deviceId;
        this.context = context;
        this.reactPromise = promise;
    }

    @Override
    synchronized public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            // the device in the broadcast is not necessarily the same as the one being bonded
            BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Another device's bond change leaves this receiver registered and the promise pending.
            if (!deviceId.equals(bondDevice.getAddress())) {
                return;
            }
            // The state is read from the device object, not from the broadcast's state extra.
            int state = bondDevice.getBondState();
            switch (state) {
                case BluetoothDevice.BOND_BONDED: {
                    Log.i(BtPeripheralBond.TAG, "Device is BONDED: " + deviceId);
                    // Unregistering before settling stops further broadcasts from reaching this
                    // instance.
                    this.context.unregisterReceiver(this);
                    resolveReactPromise(true);
                    break;
                }
                // This is an intermediate state, so the receiver stays registered and waits for
                // the next broadcast.
                case BluetoothDevice.BOND_BONDING:
                    Log.i(BtPeripheralBond.TAG, "Device is BONDING: " + deviceId);
                    break;
                case BluetoothDevice.BOND_NONE: {
                    Log.i(BtPeripheralBond.TAG, "Device NOT BONDED: " + deviceId);
                    this.context.unregisterReceiver(this);
                    rejectReactPromise("-1", "Device is not bonded");
                    break;
                }
                default:
                    // Unexpected state
                    Log.e(BtPeripheralBond.TAG, "Unexpected bond state: " + state + " for device: " + deviceId);
                    this.context.unregisterReceiver(this);
                    rejectReactPromise("-1", "Unexpected bond state " + state);
            }

        }
    }


    /**
     * The null check plus clearing makes settlement one-shot; a second call does nothing.
     */
    private void resolveReactPromise(Object arg) {
        if (reactPromise != null) {
            reactPromise.resolve(arg);
            reactPromise = null;
        }
    }

    private void rejectReactPromise(String code, String msg) {
        if (this.reactPromise != null) {
            this.reactPromise.reject(code, msg);
            this.reactPromise = null;
        }
    }
}
