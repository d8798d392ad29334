// Stand-in for deltaDNA's EventBuilder: keeps each parameter, in order, under its name.
package com.deltadna.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventBuilder {
    public final Map<String, Object> params = new LinkedHashMap<>();

    public EventBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }
}
