/*
 * Tests AppLockThemeDetailsActivity against a LocalServer holding two valid theme zips, one body
 * that is not a zip, and nothing for id 44. The number and pattern theme lists are filled from
 * JSON built around the server's address. The screen is opened with a type and a themeId: 0 for
 * number themes, 1 for pattern themes, 2 for a custom one. Downloads finish asynchronously, so the
 * tests poll with LocalServer.await for the button text or the progress bar to change. A good
 * download ends in "Use" with the theme registered and stored; a bad or missing one returns the
 * button to "Download" with nothing stored.
 */
package com.brinedor.applock.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.brinedor.applock.LocalServer;
import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.a.GiftThemeApi;
import com.brinedor.applock.a.ThemeListParser;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.custom.PasswordPhotoSelectorActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LockInput.enter;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A theme's details screen downloads, registers and uses it; a failed download installs nothing. */
@RunWith(RobolectricTestRunner.class)
public class AppLockThemeDetailsActivityTest {

    private LocalServer server;

    @Before
    public void listThemesOnTheServer() throws Exception {
        server = new LocalServer();
        server.put("/41.zip", LocalServer.themeZip());
        server.put("/42.zip", LocalServer.themeZip());
        server.put("/43.zip", "not a zip");
        // %<s reuses the previous argument, so the one server.url("") fills all three zipUrl
        // values; 44 points at a path that was never put.
        String list = "{status:1,data:[{themeId:41,zipUrl:'%s/41.zip'},{themeId:43,zipUrl:'%<s/43.zip'},{themeId:44,zipUrl:'%<s/44.zip'}]}";
        // The parsed entries go into the manager's own lists so the screen can find themes 41, 43
        // and 44 by id; parseThemeList gets an empty installed list, so every entry comes from the
        // server.
        ThemeManager.getInstance().getCurrentNumThemes().addAll(ThemeListParser.parseThemeList(new ArrayList<>(),
                new JSONObject(String.format(list, server.url("")))));
        ThemeManager.getInstance().getPatternThemeList().addAll(GiftThemeApi.mergePatternThemes(null,
                new JSONObject("{status:1,data:[{themeId:42,zipUrl:'" + server.url("/42.zip") + "'}]}")));
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void downloadsANumberAndAPatternThemeAndUsesThem() {
        // Using a number theme opens the password details screen for style 0 and theme 41 instead
        // of applying it; the password entered twice there is what makes 41 current.
        Intent passwordScreen = downloadAndUse(open(0, 41));
        assertEquals(AppLockPasswordDetailsActivity.class.getName(), passwordScreen.getComponent().getClassName());
        assertEquals(0, passwordScreen.getIntExtra("PASSWORD_STYLE_ID", -1));
        assertEquals(41, passwordScreen.getIntExtra("PASSWORD_SHOW_THEME_ID", -1));
        assertTrue(ThemeManager.getInstance().isNumThemeDownloaded(41));
        assertTrue(PrefsHelper.getString("DownloadedNumThemes", "").contains("\"themeId\":41"));
        assertEquals(0xFF102030, ThemeManager.getInstance().getNumTheme(41).colorbg);
        enter(Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, passwordScreen).setup().get(), "1357", "1357");
        assertEquals(41, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1));

        // The stored type is set to 1 before pattern theme 42 is used; using it then opens no
        // screen, stores 42 as current and shows a toast.
        PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 1);
        assertNull(downloadAndUse(open(1, 42)));
        assertTrue(ThemeManager.getInstance().isPatternThemeDownloaded(42));
        assertEquals(42, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1));
        assertEquals("Theme applied", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ThemeFileUtils.getThemeRootPath(), "wallpaper.jpg").exists());

        // Type 2 with id 8 needs no download: the button reads Make and opens the photo selector
        // asking for 10 images for style 8.
        AppLockThemeDetailsActivity custom = open(2, 8);
        Button make = custom.findViewById(R.id.btn_down_or_use);
        assertEquals("Make", make.getText().toString());
        make.performClick();
        Intent selector = shadowOf(custom).getNextStartedActivity();
        assertEquals(PasswordPhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals(10, selector.getIntExtra("SelectedComposeInfoImageCount", 0));
        assertEquals(8, selector.getIntExtra("SelectedStyleId", 0));
    }

    @Test
    public void aFailedDownloadLeavesTheThemeNotInstalled() {
        // Theme 43 serves a body that is not a zip and 44 has no path on the server, so a bad file
        // and a failed request meet the same checks.
        for (int themeId : new int[] {43, 44}) {
            AppLockThemeDetailsActivity details = open(0, themeId);
            Button button = details.findViewById(R.id.btn_down_or_use);
            button.performClick();
            View progress = details.findViewById(R.id.round_corner_progressbar);
            LocalServer.await(() -> progress.getVisibility() == View.INVISIBLE);
            assertEquals("Download", button.getText().toString());
            assertFalse(ThemeManager.getInstance().isNumThemeDownloaded(themeId));
            // An empty DownloadedNumThemes string means the failure stored no entry at all.
            assertEquals("", PrefsHelper.getString("DownloadedNumThemes", ""));
        }
    }

    @Test
    public void confirmingTheCancelDialogStopsTheDownload() {
        // The download must still be running at the second click, so the path is added to
        // server.slow first.
        server.slow.add("/42.zip");
        AppLockThemeDetailsActivity details = open(1, 42);
        Button button = details.findViewById(R.id.btn_down_or_use);
        View progress = details.findViewById(R.id.round_corner_progressbar);
        button.performClick();
        LocalServer.await(() -> progress.getVisibility() == View.VISIBLE);
        // A click while the progress bar shows opens the cancel dialog instead of starting another
        // download.
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        LocalServer.await(() -> progress.getVisibility() == View.INVISIBLE);
        assertEquals("Download", button.getText().toString());
        assertFalse(ThemeManager.getInstance().isPatternThemeDownloaded(42));
    }

    private static AppLockThemeDetailsActivity open(int type, int themeId) {
        Intent intent = new Intent().putExtra("type", type).putExtra("themeId", themeId);
        return Robolectric.buildActivity(AppLockThemeDetailsActivity.class, intent).setup().get();
    }

    /** Taps Download, waits for "Use" and taps it: the screen it opens, or null when the theme is put in use. */
    private static Intent downloadAndUse(AppLockThemeDetailsActivity details) {
        Button button = details.findViewById(R.id.btn_down_or_use);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // Waiting on the text rather than on the progress bar ties the wait to the state the next
        // click needs.
        LocalServer.await(() -> "Use".equals(button.getText().toString()));
        button.performClick();
        return shadowOf(details).getNextStartedActivity();
    }
}
