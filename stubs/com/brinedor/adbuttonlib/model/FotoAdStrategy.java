package com.brinedor.adbuttonlib.model;

import android.content.Context;

/**
 * Stand-in for the maker's ad-strategy loader (an ad service that no registry serves): there is no
 * strategy server, so the wall info is empty and a load does nothing.
 */
public class FotoAdStrategy {

    public static String getMadWallInfo() {
        return "";
    }

    public static void loadStrategyOnceOnStartRemoved(Context context) {
    }
}
