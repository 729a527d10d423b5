/*
 * Searches launcher activities for packages whose name contains a fragment, ignoring case. It
 * publishes the hits as a new list of maps in the static matchedApps field, which is read after
 * queryAppsByName returns.
 */
package com.brinedor.locker.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds launcher apps by a fragment of their package name.
 */
public class AppQueryUtils {

    /**
     * Result of the last query: maps with "packageName" and "appName".
     */
    public static List<Map<String, Object>> matchedApps = new ArrayList<Map<String, Object>>();

    public static void queryAppsByName(Context context, String fragment) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        // Lowercasing with Locale.US keeps the match the same under locales with special casing
        // rules. An empty fragment matches every launcher app.
        String needle = fragment.toLowerCase(Locale.US);
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A package with several launcher activities is matched once per activity, so it can
        // appear more than once in the result.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            String packageName = info.activityInfo.packageName;
            if (packageName != null && packageName.toLowerCase(Locale.US).contains(needle)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("packageName", packageName);
                map.put("appName", String.valueOf(info.loadLabel(pm)));
                result.add(map);
            }
        }
        // The field is replaced only once the list is complete, so readers never see a half-filled
        // list, and the previous list object is left unchanged.
        matchedApps = result;
    }
}
