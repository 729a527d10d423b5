/*
 * Checks SelectAppForLockedActivity's app picker: apps installed through InstalledApps appear in a
 * list with a header row for each initial, and tapping an app row adds or removes its package in
 * the selectedToLocked preference, each entry ending in a semicolon. The grid of chosen apps and
 * the count text follow each change. The position helper finds an app's row by package, so header
 * rows never shift the indexes the tests click.
 */
package com.brinedor.applock.activity;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.notification.reminder.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;

/** Picking apps to lock from the list grouped by initial. */
@RunWith(RobolectricTestRunner.class)
public class SelectAppForLockedActivityTest {

    @Test
    public void togglingAppsInTheGroupedListSavesTheLockList() {
        InstalledApps.install("com.kilo", "Kilo");
        InstalledApps.install("com.zulu", "知乎");
        // com.kilo starts out chosen.
        PrefsHelper.putString(AppConstants.selectedToLocked, "com.kilo;");

        SelectAppForLockedActivity activity = Robolectric.buildActivity(SelectAppForLockedActivity.class).setup().get();
        ListView grouped = activity.findViewById(R.id.foto_sort_customize_pane_content);
        GridView chosen = activity.findViewById(R.id.gridview);
        TextView count = activity.findViewById(R.id.txt_number);
        // Runs the work posted to the main looper so the rows are in place before they are read.
        ShadowLooper.idleMainLooper();
        // Each app row follows the header of its initial (a Chinese name's is its pinyin initial).
        int kilo = position(grouped, "com.kilo");
        int zulu = position(grouped, "com.zulu");
        // The row right before each app is its header, a Character, so the row index minus one is
        // checked.
        assertEquals('K', grouped.getAdapter().getItem(kilo - 1));
        assertEquals('Z', grouped.getAdapter().getItem(zulu - 1));
        assertEquals(1, chosen.getAdapter().getCount());
        // The count text is kept whole so the next check only needs its 1 to become 2, whatever
        // words surround it.
        String one = count.getText().toString();

        // Tapping an unchosen app adds it at the end of the preference and to the grid.
        grouped.performItemClick(grouped.getChildAt(zulu), zulu, zulu);
        assertEquals("com.kilo;com.zulu;", PrefsHelper.getString(AppConstants.selectedToLocked, null));
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals(one.replace("1", "2"), count.getText().toString());

        // Tapping a chosen app removes it, leaving only com.zulu in the preference and the grid.
        grouped.performItemClick(grouped.getChildAt(kilo), kilo, kilo);
        assertEquals("com.zulu;", PrefsHelper.getString(AppConstants.selectedToLocked, null));
        assertEquals("com.zulu", ((AppInfo) chosen.getAdapter().getItem(0)).getPackageName());
    }

    @Test
    public void anAppWhoseLabelIsStyledTextIsListed() {
        // The label is styled text rather than a plain string; the row still shows the plain name.
        InstalledApps.installStyled("com.kilo", "Kilo");
        SelectAppForLockedActivity activity = Robolectric.buildActivity(SelectAppForLockedActivity.class).setup().get();
        ListView grouped = activity.findViewById(R.id.foto_sort_customize_pane_content);
        assertEquals("Kilo", ((AppInfo) grouped.getAdapter().getItem(position(grouped, "com.kilo"))).getAppName());
    }

    /**
     * Skips header rows, which are not AppInfo; throws instead of returning -1, so a missing app
     * fails with its package name.
     */
    private static int position(ListView list, String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof AppInfo && packageName.equals(((AppInfo) row).getPackageName())) {
                return i;
            }
        }
        throw new AssertionError(packageName + " not listed");
    }
}
