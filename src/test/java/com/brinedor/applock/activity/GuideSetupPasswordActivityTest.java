/*
 * Tests the guide's password step for both kinds of password. A pattern shorter than four dots is
 * rejected with a tip; a pattern drawn twice is stored encrypted with its type and id and opens
 * app selection. Switching to a numeric code and entering it twice does the same with type 0, and
 * the back key brings up a quit dialog whose negative button finishes the guide.
 */
package com.brinedor.applock.activity;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LockInput.draw;
import static com.brinedor.applock.LockInput.encrypted;
import static com.brinedor.applock.LockInput.enter;
import static com.brinedor.applock.LockInput.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide's first step, choosing the password. */
@RunWith(RobolectricTestRunner.class)
public class GuideSetupPasswordActivityTest {

    @Test
    public void patternOrCodeEnteredTwiceIsStoredAndOpensAppSelection() {
        GuideSetupPasswordActivity guide = Robolectric.buildActivity(GuideSetupPasswordActivity.class).setup().get();
        View root = guide.getWindow().getDecorView();
        TextView patternTips = guide.findViewById(R.id.tv_tips);

        // Three dots are too few, so only the least_four tip shows.
        draw(root, 0, 1, 2);
        assertEquals(guide.getString(R.string.least_four), patternTips.getText().toString());
        // The first drawing is held for confirmation; nothing is stored yet.
        draw(root, 0, 4, 8, 5);
        assertNull(PrefsHelper.getString(AppConstants.appLockCurrentPassword, null));
        draw(root, 0, 4, 8, 5);
        // The confirmed pattern is stored as its dot indices joined, 0, 4, 8, 5 giving "0485", and
        // encrypted the same way LockInput.encrypted does.
        assertEquals(encrypted("0485"), PrefsHelper.getString(AppConstants.appLockCurrentPassword, null));
        assertEquals(1, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(4, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1));
        assertEquals(DefaultToSelectActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Switches to the numeric pad, which must become visible before digits can be entered.
        tap(guide.findViewById(R.id.tv_changeType));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_numPassword).getVisibility());
        // The first code asks for a second entry, shown in the numeric tip.
        enter(root, "2580");
        assertEquals(guide.getString(R.string.enter_again), ((TextView) guide.findViewById(R.id.tv_numTips)).getText().toString());
        enter(root, "2580");
        // The matching second entry stores the code with type 0 and id 0, replacing the pattern
        // stored before.
        assertEquals(encrypted("2580"), PrefsHelper.getString(AppConstants.appLockCurrentPassword, null));
        assertEquals(0, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(0, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1));
        assertEquals(DefaultToSelectActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Back during the guide does not leave at once but asks with the init_not_finish message.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(guide.getString(R.string.init_not_finish),
                ((TextView) quit.findViewById(R.id.message)).getText().toString());
        quit.findViewById(R.id.negativeButton).performClick();
        assertTrue(guide.isFinishing());
    }
}
