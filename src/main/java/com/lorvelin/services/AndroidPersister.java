package com.lorvelin.services;

import android.app.Activity;
import android.os.Bundle;

/**
 * Static setup hook for persistence. This version of the game has no persistence SDK, so it only
 * keeps the activity.
 */
public class AndroidPersister {
    private static AndroidPersister mInstance = null;
    private static Activity context = null;

    /**
     * Each call replaces the kept instance and activity, and nothing here reads them back.
     */
    public static void SetupService(Bundle savedInstanceState, Activity activity) {
        mInstance = new AndroidPersister();
        context = activity;
    }
}
