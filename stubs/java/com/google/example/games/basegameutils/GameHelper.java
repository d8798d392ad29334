// Stand-in for BaseGameUtils' GameHelper: signs a stand-in player in at onStart and out at onStop.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

public class GameHelper {
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private GameHelperListener listener;
    private GoogleApiClient client;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Sign-in always succeeds at once here, with no sign-in screen, so the listener never gets
     * onSignInFailed.
     */
    public void onStart(Activity activity) {
        client = new GoogleApiClient(activity, new Player("stand-in-player", "Player"));
        listener.onSignInSucceeded();
    }

    public void onStop() {
        client = null;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public boolean isSignedIn() {
        return client != null;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }
}
