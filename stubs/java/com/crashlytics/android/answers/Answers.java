// Stand-in for Fabric's Answers: keeps the events it is given in `events`, so that a run can read them. No network.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Answers extends Kit {
    public final List<AnswersEvent> events = new ArrayList<>();

    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logLevelStart(LevelStartEvent event) {
        events.add(event);
    }

    public void logLevelEnd(LevelEndEvent event) {
        events.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        events.add(event);
    }
}
