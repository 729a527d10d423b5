/*
 * Opens FeedBackActivity with its page passed in the "webUriString" extra, once with a connected
 * Wi-Fi network and once with none. With a network, the WebView loads exactly the given URL and no
 * dialog appears. Without one, an error dialog shows the network_connect_error message, and its
 * positive button finishes the screen.
 */
package com.brinedor.locker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback page, with and without a network. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private static final String PAGE = "http://127.0.0.1/feedback.html";

    @Test
    public void pageLoadsWithNetworkAndErrorDialogClosesTheScreenWithout() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active one makes the screen treat the device as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        FeedBackActivity online = open();
        assertEquals(PAGE, shadowOf((WebView) online.findViewById(R.id.webview)).getLastLoadedUrl());
        // No dialog has been shown so far in this test, so a null here means the online screen
        // opened none.
        assertNull(ShadowDialog.getLatestDialog());

        // No active network at all is the offline case.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedBackActivity offline = open();
        // The online screen showed no dialog, so the latest one belongs to the offline screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(offline.getString(R.string.network_connect_error),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(offline.isFinishing());
    }

    private static FeedBackActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class)
                .putExtra("webUriString", PAGE);
        return Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
    }
}
