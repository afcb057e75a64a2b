package com.eltavia.heatcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.eltavia.heatcontrol.ReactNativeSide.RecordingPromise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The example. It does React Native's part and no more, since React Native's JavaScript runtime
 * cannot run here: it makes the ReactApplicationContext, asks BtPeripheralBondPackage for its
 * modules and calls BtPeripheralBond as JavaScript would, printing what JavaScript would receive.
 * Robolectric's Bluetooth shadows are the stand-in for the phone's Bluetooth and the remote
 * devices; the example sends the bond-state broadcasts the system would.
 * Run: mvn -q -B test -Dtest=BtPeripheralBondExample
 */
@RunWith(RobolectricTestRunner.class)
public class BtPeripheralBondExample {

    @Test
    public void run() {
        Application application = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice("A4:C1:38:0E:22:01");
        BluetoothDevice bonding = adapter.getRemoteDevice("A4:C1:38:0E:22:02");
        BluetoothDevice declined = adapter.getRemoteDevice("A4:C1:38:0E:22:03");
        // Only the first address is bonded, so each loop below prints true for it and false for
        // the ...99 address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        // With createBond reporting success, bondDevice waits for the broadcasts instead of
        // rejecting at once with code 1.
        shadowOf(bonding).setCreatedBond(true);
        shadowOf(declined).setCreatedBond(true);

        BtPeripheralBond module = ReactNativeSide.module(application);
        System.out.println("React Native found the module " + module.getName());

        for (String address : new String[] {"A4:C1:38:0E:22:01", "A4:C1:38:0E:22:99"}) {
            RecordingPromise promise = new RecordingPromise();
            module.isPairedDevice(address, promise);
            System.out.println("isPairedDevice(" + address + ") -> " + promise);
        }
        for (String address : new String[] {"A4:C1:38:0E:22:01", "A4:C1:38:0E:22:99"}) {
            RecordingPromise promise = new RecordingPromise();
            module.unbondDevice(address, promise);
            System.out.println("unbondDevice(" + address + ") -> " + promise);
        }

        RecordingPromise promise = new RecordingPromise();
        module.bondDevice(bonding.getAddress(), promise);
        // Bonding on its own does not settle the promise, so this print shows pending; only
        // BOND_BONDED resolves it.
        ReactNativeSide.sendBondState(application, bonding, BluetoothDevice.BOND_BONDING);
        System.out.println("bondDevice(" + bonding.getAddress() + "), BOND_BONDING -> " + promise);
        ReactNativeSide.sendBondState(application, bonding, BluetoothDevice.BOND_BONDED);
        System.out.println("bondDevice(" + bonding.getAddress() + "), BOND_BONDED -> " + promise);

        // A fresh promise, since the first has already resolved; reusing it would print both
        // results joined by a comma.
        promise = new RecordingPromise();
        module.bondDevice(declined.getAddress(), promise);
        // BOND_NONE after createBond means pairing did not complete, and the promise rejects with
        // code -1.
        ReactNativeSide.sendBondState(application, declined, BluetoothDevice.BOND_NONE);
        System.out.println("bondDevice(" + declined.getAddress() + "), BOND_NONE -> " + promise);
    }
}
