/*
 * Walks the DIY theme flow end to end under Robolectric: the theme details screen starts the photo
 * selector, each picked photo is copied into the theme folder as a key image, and the selector
 * then opens the password screen whose keys show those photos. Each screen is built from the
 * intent the previous one started, read off its shadow, so the test follows the same order of
 * starts and results the app uses. The password entered there must land in the preferences with
 * the theme's type and id. The selector closes once that screen returns RESULT_OK.
 */
package com.brinedor.locker.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.activity.AppLockPasswordDetailsActivity;
import com.brinedor.applock.activity.AppLockThemeDetailsActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos picked for the DIY theme become the keys of the custom password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPhotoSelectorActivityTest {

    @Test
    public void pickedPhotosBecomeTheKeysOfTheCustomPassword() throws Exception {
        // Type 2 and theme id 8 are the values the test later expects in the password-type and
        // password-id preferences, and 8 also names the theme_8 folder the key images go to.
        Intent details = new Intent(RuntimeEnvironment.getApplication(), AppLockThemeDetailsActivity.class)
                .putExtra("type", 2).putExtra("themeId", 8);
        Activity theme = Robolectric.buildActivity(AppLockThemeDetailsActivity.class, details).setup().get();
        theme.findViewById(R.id.btn_down_or_use).performClick();
        Intent selectorIntent = shadowOf(theme).getNextStartedActivity();
        // The selector is told how many photos to collect: ten, one per digit key.
        assertEquals(10, selectorIntent.getIntExtra("SelectedComposeInfoImageCount", 0));
        PasswordPhotoSelectorActivity selector = Robolectric.buildActivity(PasswordPhotoSelectorActivity.class, selectorIntent).setup().get();

        // a picture that cannot be read is not counted
        selector.findViewById(R.id.btn_pick).performClick();
        // The picker intent is taken straight from the shadow. The result points at a file never
        // written, so decoding fails, the test expects the save_fail toast, and the counter stays
        // at 0 of 10.
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(selector.getCacheDir(), "missing.jpg"))));
        assertEquals(selector.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(selector.getString(R.string.photo_selector_count, 0, 10),
                ((TextView) selector.findViewById(R.id.txt_count)).getText().toString());

        for (int n = 0; n < 10; n++) {
            // Each photo is a real 400 by 600 JPEG in the cache folder so the selector can decode
            // it.
            File photo = new File(selector.getCacheDir(), "photo" + n + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            selector.findViewById(R.id.btn_pick).performClick();
            Intent pick = shadowOf(selector).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(selector).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        // Photos are stored by pick order: the nth pick becomes key_n.jpg, so photo0 is the image
        // of key 0.
        for (int n = 0; n < 10; n++) {
            assertTrue(new File(ThemeFileUtils.getThemePath("theme_8"), "key_" + n + ".jpg").exists());
        }

        // After the tenth pick the selector has already started the password screen for a result,
        // with no further tap.
        Intent setIntent = shadowOf(selector).getNextStartedActivityForResult().intent;
        AppLockPasswordDetailsActivity set = Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, setIntent).setup().get();
        Button key7 = (Button) set.findViewById(R.id.key_7);
        // A key shows its photo as a bitmap background and no digit text.
        assertTrue(key7.getBackground() instanceof BitmapDrawable);
        assertEquals("", key7.getText().toString());
        // The four-key sequence, with key 7 repeated, is pressed in two rounds; only after both
        // does the test expect RESULT_OK and the saved preferences.
        for (int round = 0; round < 2; round++) {
            for (int key : new int[]{R.id.key_7, R.id.key_1, R.id.key_7, R.id.key_3}) {
                set.findViewById(key).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(2, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(8, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1));
        // Only that some password string was stored is checked, not its form.
        assertFalse(PrefsHelper.getString(AppConstants.appLockCurrentPassword, "").isEmpty());

        // Handing RESULT_OK back for the password intent must make the selector finish.
        shadowOf(selector).receiveResult(setIntent, Activity.RESULT_OK, null);
        assertTrue(selector.isFinishing());
    }
}
