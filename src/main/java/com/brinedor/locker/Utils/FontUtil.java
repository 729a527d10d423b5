/*
 * Loads typefaces from the app's assets and caches each one by its asset path, so every caller
 * shares one instance per path. The overload without a path uses the app's thin extended font.
 */
package com.brinedor.locker.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from assets, cached by path.
 */
public class FontUtil {

    private static final String APP_FONT = "fonts/Helvetica_LT_33_Thin_Extended.ttf";
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context) {
        return getTypeface(context, APP_FONT);
    }

    public static synchronized Typeface getTypeface(Context context, String assetFontPath) {
        Typeface typeface = cache.get(assetFontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetFontPath);
            } catch (Exception e) {
                typeface = null;
            }
            // A failed or throwing load is cached as Typeface.DEFAULT. A missing asset is then
            // tried only once, and callers get the default font instead of null.
            if (typeface == null) {
                typeface = Typeface.DEFAULT;
            }
            cache.put(assetFontPath, typeface);
        }
        return typeface;
    }
}
