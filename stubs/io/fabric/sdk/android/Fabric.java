package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric kit host (not served by any registry). It starts none of the kits it is
 * handed.
 */
public class Fabric {

    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Object... kits) {
        return INSTANCE;
    }
}
