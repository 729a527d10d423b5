/*
 * Checks TWebRedirectViewActivity, which loads the webUriString extra in its WebView and, through
 * its WebViewClient, decides which links stay in the page. An ordinary http link is left to the
 * WebView, while a market: link goes to an ACTION_VIEW intent and the activity finishes; once the
 * com.android.vending package is installed, that intent is pinned to it. Started without the
 * extra, the activity finishes at once.
 */
package com.brinedor.applock.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class TWebRedirectViewActivityTest {

    @Test
    public void loadsTheUrlHandsStoreLinksToTheStoreAndFinishesWithoutUrl() {
        // The shadow WebView only records the URL it is given, so the address is never fetched.
        String page = "http://127.0.0.1:1/offer.html";
        TWebRedirectViewActivity activity = Robolectric.buildActivity(TWebRedirectViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TWebRedirectViewActivity.class)
                        .putExtra("webUriString", page)).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.web_brower);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // false leaves the link to the WebView: no intent is started and the activity stays open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/next.html"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        String store = "market://details?id=com.example.game";
        // true means the activity takes the link over, opens it with ACTION_VIEW and finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView, store));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(store), opened.getData());
        assertTrue(activity.isFinishing());

        // With this package installed, the next intent names it as its target package.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        assertTrue(client.shouldOverrideUrlLoading(webView, store));
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(store), opened.getData());
        assertEquals("com.android.vending", opened.getPackage());

        // Built with no webUriString extra.
        TWebRedirectViewActivity empty = Robolectric.buildActivity(TWebRedirectViewActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }
}
