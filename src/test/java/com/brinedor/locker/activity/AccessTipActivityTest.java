/*
 * For each operation type, startAccessTip starts AccessTipActivity from a caller activity. The
 * test builds the tip from that intent and checks that exactly the matching panel is visible. It
 * then closes the tip with that panel's confirm button, or with a touch when the panel has none.
 * TYPES, PANELS and CONFIRMS are parallel arrays, matched by index.
 */
package com.brinedor.locker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The permission tip shown over a settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AccessTipActivityTest {

    private static final String[] TYPES = {"notificationAccess", "openWindowAccess", "bootStartAccess",
            "developerOptionsAccess", "closeSysLockAccess", "openUsageAccess"};
    private static final int[] PANELS = {R.id.notification_layout, R.id.open_window_layout, R.id.boot_start_layout,
            R.id.developer_options_layout, R.id.close_sys_lock_layout, R.id.usage_Access_layout};
    /**
     * A 0 marks the usage-access panel, which has no confirm button and is closed by a touch
     * instead.
     */
    private static final int[] CONFIRMS = {R.id.btn_guide_confirm, R.id.btn_open_window_confirm,
            R.id.btn_boot_start_confirm, R.id.btn_developer_options_confirm, R.id.btn_close_sys_lock_confirm, 0};

    @Test
    public void eachOperationTypeShowsItsPanelAndATapCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < TYPES.length; i++) {
            AccessTipActivity.startAccessTip(caller, TYPES[i]);
            Intent started = shadowOf(caller).getNextStartedActivity();
            AccessTipActivity tip = Robolectric.buildActivity(AccessTipActivity.class, started).setup().get();
            for (int j = 0; j < PANELS.length; j++) {
                // Every panel is checked for each type: only index i is VISIBLE and the other five
                // are GONE. The type is the assertion message, so a failure names it.
                assertEquals(TYPES[i], i == j ? View.VISIBLE : View.GONE, tip.findViewById(PANELS[j]).getVisibility());
            }
            assertFalse(tip.isFinishing());
            if (CONFIRMS[i] != 0) {
                tip.findViewById(CONFIRMS[i]).performClick();
            } else {
                long now = SystemClock.uptimeMillis();
                // A single ACTION_DOWN at (10, 10) is enough to close the usage-access tip.
                tip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            }
            assertTrue(TYPES[i], tip.isFinishing());
        }
        AccessTipActivity.startAccessTip(caller, "notificationAccess");
        AccessTipActivity tip = Robolectric.buildActivity(AccessTipActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The tip text is compared with a literal English sentence, not a resource, so this holds
        // only under the English strings.
        assertEquals("Find App Lock in the list and allow it to read notifications",
                ((TextView) tip.findViewById(R.id.txt_tips)).getText().toString());
    }
}
