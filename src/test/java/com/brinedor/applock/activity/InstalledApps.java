/*
 * Registers fake installed apps in Robolectric's package manager, each under a launcher entry
 * named "<package>.Main", so screens that list launcher apps find them. install uses a plain label
 * and an intent filter on a real activity; installStyled gives both the app and its launcher entry
 * a bold SpannableString label and registers the entry as a resolve result. The tests call them
 * before opening the screen under test.
 */
package com.brinedor.applock.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Installs apps on the test device, each with a launcher activity named as the app. */
public final class InstalledApps {

    /**
     * Registers the package, then its activity, then the launcher filter; the filter names a
     * component that is already registered.
     */
    public static void install(String packageName, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The same plain label is put on the app and on its launcher activity, so either one gives
        // the same name.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = main.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        shadowOf(pm).addOrUpdateActivity(activity);
        // A MAIN intent filter with the LAUNCHER category makes the activity show up in launcher
        // queries.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
    }

    /** Installs an app whose label, as the app's and as its launcher entry's, is styled text. */
    public static void installStyled(String packageName, String label) {
        // A bold span over the whole label, so the label is a Spanned and not a plain String.
        SpannableString styled = new SpannableString(label);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = styled;
        shadowOf(pm).installPackage(info);
        // The launcher entry is a ResolveInfo returned for the launcher intent, so its own label
        // is the styled one.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        launcher.nonLocalizedLabel = styled;
        // Matches an intent with action MAIN and category LAUNCHER, the query used to list
        // launcher apps.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /**
     * Only static helpers, so no instances.
     */
    private InstalledApps() {
    }
}
