/*
 * Turns a flat app list into buckets keyed by index character. The result has the same shape that
 * SortAppsCustomizeView.AppListAdapter.setAppMap takes.
 */
package com.brinedor.locker.notification.reminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSortHelper {

    /**
     * Groups the apps by the first character of their indexChar; without one (the pick-by-initial
     * list sets none), by the initial of the name, '#' when there is none. Each list keeps the
     * input order.
     */
    public static HashMap<Character, List<AppInfo>> groupByInitial(ArrayList<AppInfo> apps) {
        HashMap<Character, List<AppInfo>> groups = new HashMap<Character, List<AppInfo>>();
        for (AppInfo app : apps) {
            // A null name is treated as empty, and surrounding spaces are trimmed, so " Maps"
            // groups under 'M'.
            String name = app.getAppName() == null ? "" : app.getAppName().trim();
            // Example: an indexChar of "%" wins over the name. With no indexChar, a name starting
            // with a digit goes through getFirstLetter and lands in '#'.
            char key = (app.indexChar != null && app.indexChar.length() > 0) ? app.indexChar.charAt(0)
                    : name.length() > 0 ? PinyinUtils.getFirstLetter(name.charAt(0)) : '#';
            List<AppInfo> list = groups.get(key);
            if (list == null) {
                list = new ArrayList<AppInfo>();
                groups.put(key, list);
            }
            list.add(app);
        }
        return groups;
    }
}
