// Stand-in for the base of Answers' events: each put keeps its attribute under the name that the put method gives.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    public final Map<String, Object> attributes = new LinkedHashMap<>();
}
