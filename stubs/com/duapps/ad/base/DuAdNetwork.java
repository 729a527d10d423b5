package com.duapps.ad.base;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the DU ad SDK's start-up call (an ad service, not served by any registry). It only
 * checks the placement configuration it is given; it fails, as the SDK would, on one that is not
 * JSON.
 */
public class DuAdNetwork {

    public static void init(Context context, String json) {
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("placement configuration is not JSON", e);
        }
    }
}
