/*
 * Checks the locked-apps screen end to end: three launcher apps are installed with Alpha already
 * locked, the screen is opened against a local server, and rows are clicked in both the main list
 * and the search results. Each click's effect is read back from the saved lock list in PrefsHelper
 * and from the number of "SelectAppForLockDone" broadcasts sent so far. A second test makes sure
 * an app whose label is styled text still shows its plain name in the list.
 */
package com.brinedor.applock.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinedor.applock.LocalServer;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The locked-apps list and its search. */
@RunWith(RobolectricTestRunner.class)
public class AppLockedActivityTest {

    @Test
    public void togglingInTheListAndInSearchResultsSavesTheLockListAndTellsTheService() throws Exception {
        // The list's ad check loads the remote config: a local server without it answers 404.
        LocalServer server = new LocalServer();
        // Three apps whose names sort Alpha, Beta, Gamma, so the expected row order depends only
        // on the lock state.
        InstalledApps.install("com.alpha", "Alpha");
        InstalledApps.install("com.beta", "Beta");
        InstalledApps.install("com.gamma", "Gamma");
        // The lock list is one string of package names, each followed by a semicolon; here only
        // com.alpha starts locked.
        PrefsHelper.putString(AppConstants.selectedToLocked, "com.alpha;");

        AppLockedActivity activity = Robolectric.buildActivity(AppLockedActivity.class).setup().get();
        ListView locked = activity.findViewById(R.id.lv_locked);
        // The adapter is set only after the list's background load finishes, so the test waits for
        // it before reading any rows.
        LocalServer.await(() -> locked.getAdapter() != null);
        // Runs the posted layout work so the rows exist as child views before getChildAt is
        // called.
        ShadowLooper.idleMainLooper();
        // Locked apps first, then by initial.
        assertEquals("Alpha", name(locked, 0));
        assertEquals("Beta", name(locked, 1));
        assertEquals("Gamma", name(locked, 2));

        // Row 2 is Gamma, which is unlocked, so clicking it locks it; the saved string then holds
        // both packages behind a leading separator.
        locked.getChildAt(2).performClick();
        assertEquals(";com.alpha;com.gamma;", PrefsHelper.getString(AppConstants.selectedToLocked, null));
        // The count covers every broadcast since the test began, so it goes up by exactly one per
        // toggle.
        assertDoneBroadcasts(1);

        // Opens the search field; the typed text "alp" matches only Alpha among the three labels.
        activity.findViewById(R.id.tv_search_Notification).performClick();
        ((EditText) activity.findViewById(R.id.edt_search)).setText("alp");
        ListView results = activity.findViewById(R.id.lis_apps);
        // The filtered results are shown only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.getAdapter().getCount());
        // Alpha is locked, so clicking it in the results unlocks it and leaves only com.gamma in
        // the saved list.
        results.getChildAt(0).performClick();
        assertEquals(";com.gamma;", PrefsHelper.getString(AppConstants.selectedToLocked, null));
        // Two in all: one from the list click and one from the search click.
        assertDoneBroadcasts(2);
        server.close();
    }

    @Test
    public void anAppWhoseLabelIsStyledTextIsListed() throws Exception {
        LocalServer server = new LocalServer();
        // Alpha and the other apps are not installed here, so Kilo is the only row and sits at
        // position 0.
        InstalledApps.installStyled("com.kilo", "Kilo");
        ListView locked = Robolectric.buildActivity(AppLockedActivity.class).setup().get().findViewById(R.id.lv_locked);
        LocalServer.await(() -> locked.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        assertEquals("Kilo", name(locked, 0));
        server.close();
    }

    /**
     * Reads the name shown in a row's txt_app_name view; the position is a child index, so it
     * works only for rows that are laid out.
     */
    private static String name(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.txt_app_name)).getText().toString();
    }

    /**
     * Counts only broadcasts whose action is "SelectAppForLockDone" among all intents the
     * application has sent, ignoring any others.
     */
    private static void assertDoneBroadcasts(int count) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int done = 0;
        for (Intent intent : sent) {
            done += "SelectAppForLockDone".equals(intent.getAction()) ? 1 : 0;
        }
        assertEquals(count, done);
    }
}
