// Stand-in for Play Games' achievements API. Each player's achievements are kept in the client's
// store: one that was given steps is incremental, one that was unlocked is unlocked. Loads answer
// from them and always succeed. The achievements screen is an intent.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Achievements {
    public static class LoadAchievementsResult {
        private final DataBuffer<Achievement> achievements;

        LoadAchievementsResult(List<Achievement> achievements) {
            this.achievements = new DataBuffer<>(achievements);
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public DataBuffer<Achievement> getAchievements() {
            return achievements;
        }
    }

    public void unlock(GoogleApiClient client, String id) {
        client.getStore().edit().putBoolean(prefix(client, "unlocked") + id, true).apply();
    }

    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        String key = prefix(client, "steps") + id;
        SharedPreferences store = client.getStore();
        // Steps reaching an achievement's total never unlock it here, because this class keeps no
        // totals; Play Games unlocks it at that point.
        store.edit().putInt(key, Math.max(numSteps, store.getInt(key, 0))).apply();
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    /**
     * forceReload is ignored, and only ids with stored steps or an unlock come back, sorted; Play
     * Games loads every achievement of the game.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        SharedPreferences store = client.getStore();
        String unlocked = prefix(client, "unlocked");
        String steps = prefix(client, "steps");
        TreeSet<String> ids = new TreeSet<>();
        for (String key : store.getAll().keySet()) {
            if (key.startsWith(unlocked))
                ids.add(key.substring(unlocked.length()));
            else if (key.startsWith(steps))
                ids.add(key.substring(steps.length()));
        }
        List<Achievement> achievements = new ArrayList<>();
        for (String id : ids) {
            achievements.add(new Achievement(id,
                    store.getBoolean(unlocked + id, false) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED,
                    store.contains(steps + id) ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD,
                    store.getInt(steps + id, 0)));
        }
        return new PendingResult<>(new LoadAchievementsResult(achievements));
    }

    private static String prefix(GoogleApiClient client, String kind) {
        return kind + "/" + client.getPlayer().getPlayerId() + "/";
    }
}
