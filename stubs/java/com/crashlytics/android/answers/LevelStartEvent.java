// Stand-in for Answers' level start event.
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent {
    public LevelStartEvent putLevelName(String levelName) {
        attributes.put("levelName", levelName);
        return this;
    }
}
