/*
 * Test helpers that act on the app's views the way a user does. draw sends one touch stream across
 * pattern cells, enter finds number buttons by their label and clicks them, and tap sends a bare
 * down and up. The guide helpers build GuideSetupPasswordActivity and confirm a code or pattern by
 * giving it twice. They then drop the activity the guide started, so later checks of started
 * activities see only their own.
 */
package com.brinedor.applock;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinedor.applock.activity.GuideSetupPasswordActivity;
import com.brinedor.applock.views.AppLockPatternView;
import com.brinedor.locker.LockerKeyStore;
import com.brinedor.locker.Utils.EncryptUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import org.robolectric.shadows.ShadowLooper;

import cm.security.smart.applock.R;

/** Drives the lock views the way a finger does: drags over the pattern grid, taps number keys. */
public final class LockInput {

    private LockInput() {
    }

    /** Drags across the given cells (row * 3 + column) of the first pattern grid under root. */
    public static void draw(View root, int... cells) {
        // Cell centres come from the grid's laid-out size. Cell 4 is column 1, row 1, so x = width
        // / 3 * 1.5 and y = height / 3 * 1.5, the middle of the grid.
        View grid = Screens.find(root, AppLockPatternView.class).get(0);
        long t = SystemClock.uptimeMillis();
        // One more event than there are cells: the last index repeats the final cell as ACTION_UP.
        // Cells 2, 4, 6, 7 give DOWN, MOVE, MOVE, MOVE, UP. At least one cell is needed.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            float x = grid.getWidth() / 3f * (cell % 3 + 0.5f);
            float y = grid.getHeight() / 3f * (cell / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step 20 ms apart from a shared down time, so they form one continuous
            // gesture.
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, x, y, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the number keys showing the digits of each code (keys may be shuffled). */
    public static void enter(View root, String... codes) {
        for (String code : codes) {
            for (char digit : code.toCharArray()) {
                // Keys are matched by label, not position, so a shuffled pad still works. A digit
                // with no key makes key() return null, and the click then throws.
                key(root, String.valueOf(digit)).performClick();
            }
            // The looper runs after each whole code, so each code's check settles before the next
            // code is typed.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the codes on the screen's number keys. */
    public static void enter(Activity screen, String... codes) {
        enter(screen.getWindow().getDecorView(), codes);
    }

    private static Button key(View view, String text) {
        return Screens.find(view, Button.class).stream().filter(b -> text.contentEquals(b.getText())).findFirst().orElse(null);
    }

    /** A password in the form the lock views store and check: encrypted, spaces and newlines dropped. */
    public static String encrypted(String password) {
        // Spaces and newlines are dropped from the encrypted text to match the form that is
        // stored.
        return EncryptUtils.encrypt(LockerKeyStore.getKey("PASSWORD_KEY"), password).replace(" ", "").replace("\n", "");
    }

    /** Touches the view down and up, as a finger tap. */
    public static void tap(View view) {
        // Both events are at (1, 1), 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Chooses a number code in the guide, as a user does on first run: switch to code, enter it twice (the guide then opens its next step). */
    public static void chooseCodeInGuide(String code) {
        GuideSetupPasswordActivity guide = Robolectric.buildActivity(GuideSetupPasswordActivity.class).setup().get();
        // Switches to the number pad first; choosePatternInGuide draws on the guide without this
        // tap.
        tap(guide.findViewById(R.id.tv_changeType));
        enter(guide, code, code);
        Shadows.shadowOf(guide).clearNextStartedActivities();
    }

    /** Chooses a pattern in the guide: draws it twice. */
    public static void choosePatternInGuide(int... cells) {
        GuideSetupPasswordActivity guide = Robolectric.buildActivity(GuideSetupPasswordActivity.class).setup().get();
        draw(guide.getWindow().getDecorView(), cells);
        draw(guide.getWindow().getDecorView(), cells);
        Shadows.shadowOf(guide).clearNextStartedActivities();
    }
}
