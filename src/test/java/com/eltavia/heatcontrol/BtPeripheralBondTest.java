/*
 * Checks BtPeripheralBond against Robolectric's Bluetooth shadows, reaching the module the way
 * React Native would through BtPeripheralBondPackage. Each test gets a fresh module from setUp,
 * settles RecordingPromise objects and compares their text form ("pending", "resolve …", "reject
 * code message"). The bonding tests drive state changes by sending ACTION_BOND_STATE_CHANGED
 * broadcasts through ReactNativeSide.sendBondState. They also require that a receiver for those
 * broadcasts is registered only while a bond request is still unsettled.
 */
package com.eltavia.heatcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.eltavia.heatcontrol.ReactNativeSide.RecordingPromise;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BtPeripheralBondTest {
    /**
     * Never added to the bonded set and never bonded, so queries about it should answer false.
     */
    private static final String UNKNOWN = "A4:C1:38:0E:22:99";

    private Application application;
    private BluetoothDevice paired;
    private BluetoothDevice device;
    private BtPeripheralBond module;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        paired = adapter.getRemoteDevice("A4:C1:38:0E:22:00");
        device = adapter.getRemoteDevice("A4:C1:38:0E:22:01");
        // Only paired counts as bonded. The device's createBond call succeeds, but its bond state
        // changes only through the broadcasts the tests send.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        shadowOf(device).setCreatedBond(true);
        module = ReactNativeSide.module(application);
    }

    /**
     * Asks the shadow application whether any receiver would take a bond-state broadcast. The
     * module's waiting receiver is the only one expected.
     */
    private boolean receiverRegistered() {
        return shadowOf(application).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    /**
     * Starts a bond request without sending any broadcast, so the returned promise stays pending
     * until a test sends one.
     */
    private RecordingPromise bond(BluetoothDevice target) {
        RecordingPromise promise = new RecordingPromise();
        module.bondDevice(target.getAddress(), promise);
        return promise;
    }

    @Test
    public void packageRegistersTheModuleByName() {
        List<NativeModule> modules =
                new BtPeripheralBondPackage().createNativeModules(new ReactApplicationContext(application));
        assertEquals(1, modules.size());
        assertEquals("BtPeripheralBond", modules.get(0).getName());
    }

    @Test
    public void isPairedDeviceAnswersFromTheBondedDevices() {
        RecordingPromise bonded = new RecordingPromise();
        RecordingPromise unknown = new RecordingPromise();
        module.isPairedDevice(paired.getAddress(), bonded);
        module.isPairedDevice(UNKNOWN, unknown);
        // RecordingPromise prints each settlement as "resolve" plus its value, so a boolean result
        // reads as "resolve true".
        assertEquals("resolve true", bonded.toString());
        assertEquals("resolve false", unknown.toString());
    }

    @Test
    public void unbondDeviceRemovesOnlyABondedDevice() {
        RecordingPromise bonded = new RecordingPromise();
        RecordingPromise unknown = new RecordingPromise();
        module.unbondDevice(paired.getAddress(), bonded);
        module.unbondDevice(UNKNOWN, unknown);
        assertEquals("resolve true", bonded.toString());
        assertEquals("resolve false", unknown.toString());
    }

    @Test
    public void bondDeviceWaitsWhileBondingThenResolvesOnBonded() {
        RecordingPromise promise = bond(device);
        ReactNativeSide.sendBondState(application, device, BluetoothDevice.BOND_BONDING);
        // BOND_BONDING is an in-between state: the promise stays open and the receiver must still
        // be listening.
        assertEquals("pending", promise.toString());
        assertTrue(receiverRegistered());

        ReactNativeSide.sendBondState(application, device, BluetoothDevice.BOND_BONDED);
        assertEquals("resolve true", promise.toString());
        // Settling must also unregister the receiver, so a later broadcast cannot reach a finished
        // request.
        assertFalse(receiverRegistered());
    }

    @Test
    public void bondDeviceRejectsOnBondNoneAndOnAnUnexpectedState() {
        RecordingPromise none = bond(device);
        ReactNativeSide.sendBondState(application, device, BluetoothDevice.BOND_NONE);
        // Both failure paths use code -1. The value 99 is not a bond state, which exercises the
        // fallback branch.
        assertEquals("reject -1 Device is not bonded", none.toString());

        RecordingPromise unexpected = bond(device);
        ReactNativeSide.sendBondState(application, device, 99);
        assertEquals("reject -1 Unexpected bond state 99", unexpected.toString());
        // Two requests were made here, and both receivers must be gone once both promises are
        // rejected.
        assertFalse(receiverRegistered());
    }

    @Test
    public void refusedCreateBondRejectsOnceAndLeavesNoReceiver() {
        // Makes createBond return false, which should reject at once with code 1 without waiting
        // for a broadcast.
        shadowOf(device).setCreatedBond(false);
        RecordingPromise promise = bond(device);
        assertEquals("reject 1 Create bond failed", promise.toString());
        assertFalse(receiverRegistered());

        // A later broadcast must not add a second settlement, since no receiver is left to take
        // it.
        ReactNativeSide.sendBondState(application, device, BluetoothDevice.BOND_BONDED);
        assertEquals("reject 1 Create bond failed", promise.toString());
    }

    @Test
    public void anotherDevicesBroadcastLeavesThePromisePending() {
        RecordingPromise promise = bond(device);
        // A broadcast for a different device must be ignored even when its state would otherwise
        // reject.
        ReactNativeSide.sendBondState(application, paired, BluetoothDevice.BOND_NONE);
        assertEquals("pending", promise.toString());
        assertTrue(receiverRegistered());

        ReactNativeSide.sendBondState(application, device, BluetoothDevice.BOND_BONDED);
        assertEquals("resolve true", promise.toString());
    }
}
