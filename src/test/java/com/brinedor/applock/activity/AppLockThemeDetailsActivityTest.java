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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: a theme's details screen downloads, registers and uses it; a failed download installs nothing. */
@RunWith(RobolectricTestRunner.class)
public class AppLockThemeDetailsActivityTest {

    private LocalServer server;

    @Before
    public void listThemesOnTheServer() throws Exception {
        server = new LocalServer();
        server.files.put("/41.zip", LocalServer.themeZip());
        server.files.put("/42.zip", LocalServer.themeZip());
        server.put("/43.zip", "not a zip");
        String list = "{status:1,data:[{themeId:41,zipUrl:'" + server.url("/41.zip") + "'},{themeId:43,zipUrl:'"
                + server.url("/43.zip") + "'},{themeId:44,zipUrl:'" + server.url("/44.zip") + "'}]}";
        ThemeManager.getInstance().getCurrentNumThemes().addAll(ThemeListParser.parseThemeList(new ArrayList<>(), new JSONObject(list)));
        ThemeManager.getInstance().getPatternThemeList().addAll(GiftThemeApi.mergePatternThemes(null,
                new JSONObject("{status:1,data:[{themeId:42,zipUrl:'" + server.url("/42.zip") + "'}]}")));
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void downloadsANumberAndAPatternThemeAndUsesThem() {
        AppLockThemeDetailsActivity number = open(0, 41);
        Intent passwordScreen = downloadAndUse(number);
        assertEquals(AppLockPasswordDetailsActivity.class.getName(), passwordScreen.getComponent().getClassName());
        assertEquals(0, passwordScreen.getIntExtra("PASSWORD_STYLE_ID", -1));
        assertEquals(41, passwordScreen.getIntExtra("PASSWORD_SHOW_THEME_ID", -1));
        assertTrue(ThemeManager.getInstance().isNumThemeDownloaded(41));
        assertTrue(PrefsHelper.getString2("DownloadedNumThemes", "").contains("\"themeId\":41"));
        assertEquals("icon.jpg", ThemeManager.getInstance().getNumTheme(41).iconUrl);
        assertEquals(0xFF102030, ThemeManager.getInstance().getNumTheme(41).colorbg);

        AppLockThemeDetailsActivity pattern = open(1, 42);
        PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 1);
        assertEquals(null, downloadAndUse(pattern));
        assertTrue(ThemeManager.getInstance().isPatternThemeDownloaded(42));
        assertEquals(42, PrefsHelper.getInt2(AppConstants.appLockCurrentPasswordId, -1));
        assertEquals(number.getString(R.string.succ_use_pass_theme), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ThemeFileUtils.getThemeRootPath(), "wallpaper.jpg").exists());

        AppLockThemeDetailsActivity custom = open(2, 8);
        Button make = custom.findViewById(R.id.btn_down_or_use);
        assertEquals(custom.getString(R.string.make), make.getText().toString());
        make.performClick();
        Intent selector = shadowOf(custom).getNextStartedActivity();
        assertEquals(PasswordPhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals(10, selector.getIntExtra("SelectedComposeInfoImageCount", 0));
        assertEquals(8, selector.getIntExtra("SelectedStyleId", 0));
    }

    @Test
    public void aFailedDownloadLeavesTheThemeNotInstalled() {
        for (int themeId : new int[] {43, 44}) {
            AppLockThemeDetailsActivity details = open(0, themeId);
            Button button = details.findViewById(R.id.btn_down_or_use);
            button.performClick();
            View progress = details.findViewById(R.id.round_corner_progressbar);
            LocalServer.await(() -> progress.getVisibility() == View.INVISIBLE);
            assertEquals(details.getString(R.string.download), button.getText().toString());
            assertFalse(ThemeManager.getInstance().isNumThemeDownloaded(themeId));
            assertEquals("", PrefsHelper.getString2("DownloadedNumThemes", ""));
        }
    }

    private static AppLockThemeDetailsActivity open(int type, int themeId) {
        Intent intent = new Intent().putExtra("type", type).putExtra("themeId", themeId);
        return Robolectric.buildActivity(AppLockThemeDetailsActivity.class, intent).setup().get();
    }

    /** Taps Download, waits for "Use" and taps it: the screen it opens, or null when the theme is put in use. */
    private static Intent downloadAndUse(AppLockThemeDetailsActivity details) {
        Button button = details.findViewById(R.id.btn_down_or_use);
        assertEquals(details.getString(R.string.download), button.getText().toString());
        button.performClick();
        LocalServer.await(() -> details.getString(R.string.use_it).equals(button.getText().toString()));
        assertEquals(AppConstants.passwordThemeDownloadDone, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().filter(i -> i.hasExtra("downloadThemeId")).reduce((a, b) -> b).get().getAction());
        button.performClick();
        return shadowOf(details).getNextStartedActivity();
    }
}
