/*
 * Clicks each row of AppLockSettingLockActivity and checks the appLockMode and appLockDelay
 * preferences it writes and which check marks show. The mode values seen are 0 for every time, 1
 * for screen off and 2 for delay, and only mode 2 shows the delay list. Each delay row stores its
 * length in milliseconds and makes its own mark the only visible one. A new instance built
 * afterwards shows the stored choice.
 */
package com.brinedor.applock.activity;

import android.view.View;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;

/** When an unlocked app locks again. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSettingLockActivityTest {

    @Test
    public void eachRowStoresTheRelockModeAndDelay() {
        AppLockSettingLockActivity activity = Robolectric.buildActivity(AppLockSettingLockActivity.class).setup().get();
        View delays = activity.findViewById(R.id.ll_lock_items);
        // On a first start, with no mode stored, the delay list is hidden.
        assertEquals(View.GONE, delays.getVisibility());

        activity.findViewById(R.id.rel_lock_screen_off).performClick();
        assertEquals(1, PrefsHelper.getInt(AppConstants.appLockMode, -1));
        activity.findViewById(R.id.rel_lock_every).performClick();
        assertEquals(0, PrefsHelper.getInt(AppConstants.appLockMode, -1));

        activity.findViewById(R.id.rel_lock_delay).performClick();
        assertEquals(2, PrefsHelper.getInt(AppConstants.appLockMode, -1));
        assertEquals(View.VISIBLE, delays.getVisibility());
        // Choosing delay mode with no delay stored shows the 30 s mark, so 30 s is the starting
        // delay.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_lock_30s).getVisibility());
        int[] rows = {R.id.rel_lock_1m, R.id.rel_lock_3m, R.id.rel_lock_5m, R.id.rel_lock_10m, R.id.rel_lock_30s};
        int[] checks = {R.id.img_lock_1m, R.id.img_lock_3m, R.id.img_lock_5m, R.id.img_lock_10m, R.id.img_lock_30s};
        // The three arrays match by index; index 2, for example, is rel_lock_5m, img_lock_5m and 5
        // × 60000 = 300000 ms.
        long[] delaysMs = {60000, 180000, 300000, 600000, 30000};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(delaysMs[i], PrefsHelper.getLong(AppConstants.appLockDelay, -1));
            for (int j = 0; j < checks.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, activity.findViewById(checks[j]).getVisibility());
            }
        }

        // Reopened, the screen shows the stored delay.
        activity.findViewById(R.id.rel_lock_5m).performClick();
        AppLockSettingLockActivity again = Robolectric.buildActivity(AppLockSettingLockActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_lock_items).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_lock_5m).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.img_lock_30s).getVisibility());
    }
}
