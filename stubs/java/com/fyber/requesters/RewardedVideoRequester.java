// Stand-in for Fyber's rewarded video requester: there is no ad network here, so every request
// answers that no ad is available.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester {
    private final RequestCallback callback;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(Context context) {
        callback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
    }
}
