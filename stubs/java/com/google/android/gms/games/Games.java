// Stand-in for Play Games' entry point: the leaderboard, achievement and player APIs.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final com.google.android.gms.games.leaderboard.Leaderboards Leaderboards =
            new com.google.android.gms.games.leaderboard.Leaderboards();
    public static final com.google.android.gms.games.achievement.Achievements Achievements =
            new com.google.android.gms.games.achievement.Achievements();
    public static final Players Players = new Players();

    public static class Players {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.getPlayer();
        }
    }
}
