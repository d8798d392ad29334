// Stand-in for Google Play services' API client: the signed-in player, and the store where the
// Play Games stand-in keeps its data: the app's SharedPreferences file "play-games".
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.games.Player;

public class GoogleApiClient {
    private final Context context;
    private final Player player;

    public GoogleApiClient(Context context, Player player) {
        this.context = context;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public SharedPreferences getStore() {
        return context.getSharedPreferences("play-games", Context.MODE_PRIVATE);
    }
}
