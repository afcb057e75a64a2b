package com.eltavia.heatcontrol;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The app's package: React Native asks it for its native modules and so finds BtPeripheralBond.
 */
public class BtPeripheralBondPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The name the module reports, "BtPeripheralBond", is what ReactNativeSide.module looks
        // for.
        return Collections.singletonList(new BtPeripheralBond(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No views: this package only supplies the native module.
        return Collections.emptyList();
    }
}
