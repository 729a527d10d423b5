/*
 * HelpActivity picks its bundled help page from the default locale: US English gets the English
 * file, Simplified Chinese the other one. openHelp also opens the chosen asset, so a URL pointing
 * at a missing file fails the test.
 */
package com.brinedor.locker.activity;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The help screen shows the bundled help page in Chinese or English. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * The default locale is JVM-wide, so it is saved here and restored after the test to keep it
     * from leaking into other tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void showsTheLocalHelpPageOfTheLanguage() throws Exception {
        Locale.setDefault(Locale.US);
        assertEquals("file:///android_asset/help/help_english_v1_0_7.html", openHelp());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("file:///android_asset/help/help_v1_0_7.html", openHelp());
    }

    /** The page the help screen loads, checked to be among the app's assets. */
    private static String openHelp() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        // Removing the asset URL prefix leaves the path inside the assets folder; open throws if
        // no such asset exists, and the stream is closed at once.
        help.getAssets().open(url.substring("file:///android_asset/".length())).close();
        return url;
    }
}
