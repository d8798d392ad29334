// Stand-in for Play Games' leaderboards API. Each player's best score is kept in the client's store;
// loads rank the players by it, best first, and always succeed. The leaderboard screen is an intent.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
    public static class LoadScoresResult {
        private final DataBuffer<LeaderboardScore> scores;

        LoadScoresResult(List<LeaderboardScore> scores) {
            this.scores = new DataBuffer<>(scores);
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public DataBuffer<LeaderboardScore> getScores() {
            return scores;
        }
    }

    public static class LoadPlayerScoreResult {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        public Status getStatus() {
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Player player = client.getPlayer();
        String key = "score/" + leaderboardId + "/" + player.getPlayerId();
        SharedPreferences store = client.getStore();
        // A larger score always counts as better here, while a Play Games leaderboard can be set
        // to rank smaller scores first.
        if (!store.contains(key) || score > store.getLong(key, 0))
            store.edit().putLong(key, score).putString("name/" + player.getPlayerId(), player.getDisplayName()).apply();
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
    }

    /**
     * span and leaderboardCollection are ignored, and maxResults has no upper bound here, while
     * Play Games accepts only 1 to 25.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        List<LeaderboardScore> rows = ranked(client, leaderboardId);
        return new PendingResult<>(new LoadScoresResult(rows.subList(0, Math.min(maxResults, rows.size()))));
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        LeaderboardScore own = null;
        for (LeaderboardScore row : ranked(client, leaderboardId)) {
            if (row.getScoreHolder().getPlayerId().equals(client.getPlayer().getPlayerId()))
                own = row;
        }
        return new PendingResult<>(new LoadPlayerScoreResult(own));
    }

    private List<LeaderboardScore> ranked(GoogleApiClient client, String leaderboardId) {
        SharedPreferences store = client.getStore();
        String prefix = "score/" + leaderboardId + "/";
        final Map<String, Long> best = new HashMap<>();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix))
                best.put(entry.getKey().substring(prefix.length()), (Long) entry.getValue());
        }
        List<String> players = new ArrayList<>(best.keySet());
        players.sort((a, b) -> Long.compare(best.get(b), best.get(a)));
        List<LeaderboardScore> rows = new ArrayList<>();
        for (String id : players)
            rows.add(new LeaderboardScore(rows.size() + 1, best.get(id), new Player(id, store.getString("name/" + id, id))));
        return rows;
    }
}
