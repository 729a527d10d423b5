/*
 * Does all its work inside onCreate. It copies the picked image over the wallpaper file in the
 * current theme folder, shows a toast and finishes, so the activity never stays on screen.
 */
package com.brinedor.locker.instamag.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.FileUtils;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.theme.ThemePathManager;

import java.io.File;
import java.util.ArrayList;

/**
 * No UI: makes the first picture of "SelectedImageUriStrings" the current theme's wallpaper
 * (<theme path>/wallpaper.jpg), says so and finishes.
 */
public class AlbumsComposeActivity extends FullscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> imageUris = getIntent().getStringArrayListExtra("SelectedImageUriStrings");
        boolean success = false;
        // Only the first URI is used; a missing or empty list skips the copy and reports failure.
        if (imageUris != null && !imageUris.isEmpty()) {
            success = copyToWallpaper(Uri.parse(imageUris.get(0)));
        }
        // The application context is used for the toast because this activity finishes on the next
        // line.
        Toast.makeText(getApplicationContext(),
                success ? R.string.successful_use_theme : R.string.save_fail,
                Toast.LENGTH_SHORT).show();
        finish();
    }

    private boolean copyToWallpaper(Uri uri) {
        File target = new File(ThemePathManager.getInstance().getThemePath(), "wallpaper.jpg");
        return FileUtils.copyUri(this, uri, target.getAbsolutePath());
    }
}
