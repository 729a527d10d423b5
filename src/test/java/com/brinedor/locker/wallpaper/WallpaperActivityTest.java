/*
 * Runs the wallpaper screens of theme 2 under Robolectric: the grid opens a full-page viewer,
 * whose buttons apply the picture to the theme, compose it into the theme, and save it to the
 * public pictures folder. Then the local entry picks a file, crops it and applies it. Each screen
 * is built from the intent the previous one started, and results are handed back through the
 * shadows in the order the app waits for them. Where the outcome appears later, the test waits
 * with LocalServer.await before tapping or checking.
 */
package com.brinedor.locker.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.brinedor.applock.LocalServer;
import com.brinedor.locker.activity.LocalWallpaperSelectorActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.instamag.activity.AlbumsComposeActivity;
import com.brinedor.locker.theme.ThemePathManager;
import com.brinedor.locker.view.crop.SquareImageCropActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallpapers: apply, compose and save a bundled one, pick and crop a local picture. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applySaveAndPickAWallpaper() throws Exception {
        PrefsHelper.putInt(AppConstants.currentThemeId, 2);
        String root = ThemePathManager.getInstance().getRootPath();
        WallpaperActivity grid = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.grid_wallpaper);
        // Five wallpapers are expected in the grid. The tap is on position 1 with id 1 and no
        // view.
        assertEquals(5, gridView.getAdapter().getCount());
        gridView.performItemClick(null, 1, 1);
        Intent show = shadowOf(grid).getNextStartedActivity();
        WallpaperImageShowActivity viewer = Robolectric.buildActivity(WallpaperImageShowActivity.class, show).setup().get();

        // the page loads (and is cached) before the user taps
        LocalServer.await(() -> ImageLoader.getInstance().getDiskCache().get("assets://theme_2/wallpaper.jpg").exists());
        // Applying must write both the wallpaper and its blurred copy into theme_2 and end with
        // the blur-success broadcast.
        viewer.findViewById(R.id.applcation_buttion).performClick();
        assertEquals(viewer.getString(R.string.successful_application_theme), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root + "/theme_2/wallpaper.jpg").exists());
        assertTrue(new File(root + "/theme_2/wallpaper_blur.jpg").exists());
        // Only the newest broadcast is checked.
        assertEquals(AppConstants.wallpaperBlurSuccessAction, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // the compose button makes the page the theme's own wallpaper
        File themeWallpaper = new File(root + "/theme_2/wallpaper.jpg");
        // The file is deleted first so that its presence afterwards shows the compose step wrote
        // it.
        themeWallpaper.delete();
        View compose = viewer.findViewById(R.id.application_instamag_buttion);
        assertEquals(View.VISIBLE, compose.getVisibility());
        compose.performClick();
        Intent composeIntent = shadowOf(viewer).getNextStartedActivity();
        // The compose screen is expected to finish during setup, having done its work there.
        assertTrue(Robolectric.buildActivity(AlbumsComposeActivity.class, composeIntent).setup().get().isFinishing());
        assertTrue(themeWallpaper.exists());

        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "applock");
        viewer.findViewById(R.id.btn_download).performClick();
        assertEquals(viewer.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // The folder is expected to hold exactly the one saved file, so it must be empty before
        // this test.
        assertEquals(1, gallery.list().length);

        // a local 300 x 200 picture, cropped to its centre square
        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The selector starts the GET_CONTENT pick on its own during setup, with no tap.
        grid.findViewById(R.id.rel_local_wallpaper).performClick();
        Intent selectorIntent = shadowOf(grid).getNextStartedActivity();
        LocalWallpaperSelectorActivity selector = Robolectric.buildActivity(LocalWallpaperSelectorActivity.class, selectorIntent).setup().get();
        Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After a file is picked, the selector starts the crop screen for a result.
        Intent crop = shadowOf(selector).getNextStartedActivityForResult().intent;
        SquareImageCropActivity cropper = Robolectric.buildActivity(SquareImageCropActivity.class, crop).setup().get();
        // The cropper sets RESULT_OK during setup; the result handed back below carries no data.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(selector).receiveResult(crop, Activity.RESULT_OK, null);

        LocalServer.await(() -> selector.getString(R.string.successful_use_theme).equals(ShadowToast.getTextOfLatestToast()));
        // A local picture is written at the theme root, not inside theme_2.
        File wallpaper = new File(root + "/wallpaper.jpg");
        assertTrue(new File(root + "/wallpaper_blur.jpg").exists());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the size, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(wallpaper.getAbsolutePath(), size);
        // The square side is the shorter side, so a 300 by 200 picture gives 200 by 200.
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
        assertTrue(selector.isFinishing());
    }
}
