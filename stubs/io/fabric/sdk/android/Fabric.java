package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Fabric kit host (not served by any registry). It starts nothing: it only keeps
 * the kits it was handed.
 */
public class Fabric {

    private static Fabric instance;

    public final List<Object> kits = new ArrayList<Object>();

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        instance.kits.addAll(Arrays.asList(kits));
        return instance;
    }
}
