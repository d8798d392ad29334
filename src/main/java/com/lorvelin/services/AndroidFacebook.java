package com.lorvelin.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Static lifecycle hooks for Facebook. This version of the game has no Facebook SDK, so the hooks
 * only keep the activity.
 */
public class AndroidFacebook {
    private static AndroidFacebook mInstance = null;
    private static Activity context = null;

    /**
     * Each call replaces the kept instance and activity. The other hooks do nothing, so calling
     * them before setup has no effect.
     */
    public static void SetupService(Bundle savedInstanceState, Activity activity) {
        mInstance = new AndroidFacebook();
        context = activity;
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void OnStart() {
    }

    public static void OnStop() {
    }

    public static void OnResume() {
    }

    public static void OnDestroy() {
    }
}
