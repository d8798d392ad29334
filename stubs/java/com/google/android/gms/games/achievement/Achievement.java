// Stand-in for a Play Games achievement, with gms' state and type values.
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String achievementId;
    private final int state;
    private final int type;
    private final int currentSteps;

    public Achievement(String achievementId, int state, int type, int currentSteps) {
        this.achievementId = achievementId;
        this.state = state;
        this.type = type;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
