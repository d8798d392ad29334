// Stand-in for a Play Games leaderboard row.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final Player holder;

    public LeaderboardScore(long rank, long rawScore, Player holder) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.holder = holder;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }
}
