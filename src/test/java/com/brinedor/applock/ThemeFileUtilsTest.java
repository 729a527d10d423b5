/*
 * Opens AppLockPasswordDetailsActivity to hold a wallpaper view, then stores type 1 with theme id
 * 4 and copies that theme's wallpaper. The file under the theme root must equal the bundled
 * theme_4 asset, and the view must load a new drawable. Clicking the blur switch on the theme
 * details screen must set blurBackground and rewrite the file as a 360-pixel-wide picture unlike
 * the original. It must also send the success broadcast and change the shown drawable again.
 */
package com.brinedor.applock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brinedor.applock.activity.AppLockPasswordDetailsActivity;
import com.brinedor.applock.activity.AppLockThemeDetailsActivity;
import com.brinedor.applock.views.AppLockCommWallpaperView;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cm.security.smart.applock.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Applying a theme writes its wallpaper (blurred once the details screen's blur switch is on) as the lock wallpaper, and a lock screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFileUtilsTest {

    @Test
    public void appliedWallpaperIsWrittenBlurredOnRequestAndShown() throws Exception {
        // Builds the theme list afresh, since ThemeManager is a singleton kept across tests.
        ThemeManager.getInstance().loadThemes();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppLockPasswordDetailsActivity.launch(caller, 0, true, 1, 0, true, false, false);
        // The details screen is built from the intent that launch() started on the caller.
        Activity screen = Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ImageView shown = ((AppLockCommWallpaperView) screen.findViewById(R.id.blur_bg)).getBgImageView();
        File wallpaper = new File(ThemeFileUtils.getThemeRootPath(), "wallpaper.jpg");
        // The expected bytes come from the bundled assets of theme 4, the theme selected below.
        byte[] themeWallpaper = screen.getAssets().open("theme_4/wallpaper.jpg").readAllBytes();

        PrefsHelper.putInt(AppConstants.appLockCurrentPasswordType, 1);
        PrefsHelper.putInt(AppConstants.appLockCurrentPasswordId, 4);
        Drawable before = shown.getDrawable();
        ThemeFileUtils.copyThemeWallpaper();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(themeWallpaper, Files.readAllBytes(wallpaper.toPath()));
        Drawable plain = shown.getDrawable();
        // assertNotSame compares identity, so a new drawable object shows that the view reloaded.
        assertNotSame(before, plain);

        Intent details = new Intent().putExtra("type", 1).putExtra("themeId", 4);
        // A single click on the blur switch; the pref read after it must be true.
        Robolectric.buildActivity(AppLockThemeDetailsActivity.class, details).setup().get()
                .findViewById(R.id.switch_blur_view).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PrefsHelper.getBoolean(AppConstants.blurBackground, false));
        assertFalse(Arrays.equals(themeWallpaper, Files.readAllBytes(wallpaper.toPath())));
        assertEquals(360, BitmapFactory.decodeFile(wallpaper.getPath()).getWidth());
        // Scans every broadcast the application sent for the blur success action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().map(Intent::getAction)
                .anyMatch(AppConstants.appLockBlurWallpaperSuccess::equals));
        assertNotSame(plain, shown.getDrawable());
    }
}
