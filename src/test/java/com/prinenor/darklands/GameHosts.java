package com.prinenor.darklands;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The hosts' part of a run: the native-game stand-in starts empty, Google Play's billing stand-in
 * is where bindService finds it, and launch() starts DarkLands as Android does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHosts {
    protected BillingStandIn store;
    protected ActivityController<DarkLands> controller;

    @Before
    public void setUpHosts() {
        // NativeGame state is static, so each test starts it empty.
        NativeGame.reset();
        store = new BillingStandIn(RuntimeEnvironment.getApplication());
        // This intent must match IabHelper's exactly, or bindService will not reach the store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
    }

    /** Creates, starts and resumes DarkLands, then lets the main looper run. */
    protected DarkLands launch() {
        controller = Robolectric.buildActivity(DarkLands.class).setup();
        // Lets the posted main-looper work run before the test continues, including billing setup
        // and queries.
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
