/*
 * Drives the pattern and number lock views through the LockInput helpers and collects what they
 * report in one Recorder. Each view is built in the host activity, given the Recorder as listener,
 * set as content and idled before any input. Setting a pattern takes two matching draws of at
 * least four cells. A too-short draw at either step only shows a tip and keeps the step. Verifying
 * counts misses in a row and reports too many failures on every third consecutive miss.
 */
package com.brinedor.applock.views;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LockInput.draw;
import static com.brinedor.applock.LockInput.encrypted;
import static com.brinedor.applock.LockInput.enter;
import static org.junit.Assert.assertEquals;

/** The rules the pattern and number lock views keep, driven by touch and key taps. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh host activity and
     * Recorder.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The same Recorder listens to every view a test builds, so its counts add up across views:
     * the pattern view's first too-many report takes tooMany from 1 to 2.
     */
    private final Recorder recorder = new Recorder();

    @Test
    public void aPatternShorterThanFourCellsIsRefusedAtEitherStep() {
        AppLockPatternTotalView pattern = patternView();
        // Three cells is below the minimum, so the view only shows the least_four tip; the next
        // four-cell draw is still taken as the first one and asks for it again.
        draw(pattern, 0, 1, 2);
        assertEquals(host.getString(R.string.least_four), pattern.tipsView.getText().toString());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(host.getString(R.string.again_draw), pattern.tipsView.getText().toString());
        // A short draw at the confirm step gets the same tip and keeps the first pattern, since
        // the matching draw after it completes the set.
        draw(pattern, 0, 1, 2);
        assertEquals(host.getString(R.string.least_four), pattern.tipsView.getText().toString());
        assertEquals(0, recorder.set.size());
        draw(pattern, 0, 1, 2, 5);
        // The listener gets the value encrypted gives for the cell indices written as digits, 0,
        // 1, 2, 5 becoming "0125", not the raw cells.
        assertEquals(List.of(encrypted("0125")), recorder.set);
    }

    @Test
    public void twoDifferentPatternsAreRefused() {
        AppLockPatternTotalView pattern = patternView();
        draw(pattern, 0, 1, 2, 5);
        // A confirm draw that differs from the first shows diff_again_draw and sets nothing; the
        // first pattern stays, so matching it again succeeds.
        draw(pattern, 6, 7, 8, 5);
        assertEquals(host.getString(R.string.diff_again_draw), pattern.tipsView.getText().toString());
        assertEquals(0, recorder.set.size());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(List.of(encrypted("0125")), recorder.set);
    }

    @Test
    public void everyThirdWrongEntryInARowIsTooManyFailures() {
        AppLockNumberTotalView number = numberView();
        // The stored code is given in encrypted form, the same form onPasswordSet reports, so the
        // view checks entries against that encoding.
        number.setValidatePassWord(encrypted("1397"));
        enter(number, "0000");
        enter(number, "0000");
        // A correct entry ends the run of misses: two misses, a hit, then two more misses leave
        // tooMany at 0, and only the third miss in the new run reports.
        enter(number, "1397");
        enter(number, "0000");
        enter(number, "0000");
        assertEquals(0, recorder.tooMany);
        enter(number, "0000");
        assertEquals(1, recorder.tooMany);

        AppLockPatternTotalView pattern = patternView();
        pattern.setValidatePassWord(encrypted("0125"));
        draw(pattern, 0, 1, 2, 5);
        // One hit, then two misses: tooMany is still the 1 left by the number view.
        draw(pattern, 3, 4, 5, 8);
        draw(pattern, 3, 4, 5, 8);
        assertEquals(1, recorder.tooMany);
        draw(pattern, 3, 4, 5, 8);
        assertEquals(2, recorder.tooMany);
        // The number view gave six results, at indices 0 to 5, so the pattern view's four are at 6
        // to 9. The third miss, which also reports too many failures, is still reported as a
        // failed check.
        assertEquals(List.of(true, false, false, false), recorder.verified.subList(6, 10));
    }

    private AppLockPatternTotalView patternView() {
        AppLockPatternTotalView view = new AppLockPatternTotalView(host);
        view.setListener(recorder);
        show(view);
        return view;
    }

    private AppLockNumberTotalView numberView() {
        AppLockNumberTotalView view = new AppLockNumberTotalView(host);
        view.setListener(recorder);
        show(view);
        return view;
    }

    /**
     * Idling the main looper runs any work the view posted while it was attached, before the test
     * draws or taps.
     */
    private void show(View view) {
        host.setContentView(view);
        ShadowLooper.idleMainLooper();
    }

    /** Keeps what a lock view reports. */
    private static class Recorder implements AppLockPatternTotalView.ValidateListener, AppLockNumberTotalView.NumberLockListener {
        /**
         * Each password reported on a successful set, in order.
         */
        final List<String> set = new ArrayList<String>();
        /**
         * One entry per verify result, in order, across every view this Recorder listens to.
         */
        final List<Boolean> verified = new ArrayList<Boolean>();
        int tooMany;

        @Override
        public void onVerifyResult(boolean success) {
            verified.add(success);
        }

        @Override
        public void onTooManyFailures() {
            tooMany++;
        }

        @Override
        public void onPasswordSet(String password) {
            set.add(password);
        }
    }
}
