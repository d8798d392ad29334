// Stand-in for Fabric: keeps the kits it is started with, so that a kit's getInstance finds them. No network.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static final Map<Class<?>, Kit> kits = new HashMap<>();

    public static void with(Context context, Kit... started) {
        for (Kit kit : started)
            kits.put(kit.getClass(), kit);
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
