// Stand-in for Answers' level end event.
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent {
    public LevelEndEvent putLevelName(String levelName) {
        attributes.put("levelName", levelName);
        return this;
    }

    public LevelEndEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }
}
