// Stand-in for Fyber's video cache: it downloads nothing, so there is nothing to pause or resume.
package com.fyber.cache;

import android.content.Context;

public class CacheManager {
    public static void pauseDownloads(Context context) {
    }

    public static void resumeDownloads(Context context) {
    }
}
