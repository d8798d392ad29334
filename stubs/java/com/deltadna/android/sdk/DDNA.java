// Stand-in for the deltaDNA SDK: keeps each recorded event in `events`, so that a run can read them.
// It sends nothing: the environment key, collector and engage addresses are only kept.
package com.deltadna.android.sdk;

import android.content.Context;

import com.deltadna.android.sdk.helpers.NotStartedException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DDNA {
    private static final DDNA instance = new DDNA();

    public final List<Map.Entry<String, EventBuilder>> events = new ArrayList<>();
    private boolean started = false;

    public static DDNA inst() {
        return instance;
    }

    /** Starts a new SDK session for this app: nothing is started and no event is kept yet. */
    public void init(Context context) {
        started = false;
        events.clear();
    }

    /**
     * The key, addresses and user id are not kept; only the started flag changes.
     */
    public void startSDK(String environmentKey, String collectUrl, String engageUrl, String userId) {
        started = true;
    }

    public void stopSDK() throws NotStartedException {
        if (!started)
            throw new NotStartedException();
        started = false;
    }

    public void recordEvent(String name, EventBuilder params) throws NotStartedException {
        if (!started)
            throw new NotStartedException();
        events.add(new AbstractMap.SimpleEntry<>(name, params));
    }
}
