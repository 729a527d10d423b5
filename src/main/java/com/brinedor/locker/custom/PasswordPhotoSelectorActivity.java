/*
 * Runs a pick, crop and save loop. Each tap opens the system content picker; each returned image
 * is cropped square and written under an index equal to the number already saved, and the counter
 * text is refreshed. When the count reaches the requested number, the password-details screen is
 * started for a result, and its return closes this screen too.
 */
package com.brinedor.locker.custom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cm.security.smart.applock.R;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.activity.AppLockPasswordDetailsActivity;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.locker.Utils.FileUtils;
import com.brinedor.locker.activity.FullscreenActivity;
import com.brinedor.locker.view.crop.SquareImageCropActivity;

import java.io.File;

/**
 * Photos for the keys of a DIY password theme: the user picks "SelectedComposeInfoImageCount"
 * pictures one at a time; each is saved square as key_<n>.jpg in the theme's folder of the theme
 * store ("SelectedStyleId"). When all are in, the DIY code is set on the password screen.
 */
public class PasswordPhotoSelectorActivity extends FullscreenActivity {

    /**
     * Separate request codes tell the picker result apart from the password screen result in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 3031;
    private static final int REQUEST_SET_PASSWORD = 1;
    /**
     * Side length in pixels of each saved square key image.
     */
    private static final int KEY_IMAGE_SIZE = 300;

    private int imageCount;
    private int styleId;
    /**
     * Number of images saved so far. It is also the index of the next file, so files come out as
     * key_0.jpg, key_1.jpg and so on.
     */
    private int pickedCount = 0;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);

        // With the default of 0, the first successful pick already reaches the target and launches
        // the password screen.
        imageCount = getIntent().getIntExtra("SelectedComposeInfoImageCount", 0);
        styleId = getIntent().getIntExtra("SelectedStyleId", 0);

        countText = (TextView) findViewById(R.id.txt_count);
        updateCount();

        Button pickButton = (Button) findViewById(R.id.btn_pick);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        ImageView cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void updateCount() {
        // The format string takes picked and total, e.g. 2 and 4 after two of four images are
        // saved.
        countText.setText(getString(R.string.photo_selector_count, pickedCount, imageCount));
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            // If no app can handle image picking, nothing happens beyond the stack trace.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE) {
            // A cancelled or empty pick is ignored quietly. Only a failed save shows a toast, and
            // it leaves the count unchanged so the same index is reused on the next try.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                if (saveKeyImage(data.getData(), pickedCount)) {
                    pickedCount++;
                    updateCount();
                    if (pickedCount >= imageCount) {
                        // Launched with REQUEST_SET_PASSWORD, so its return, whatever the result
                        // code, finishes this screen.
                        AppLockPasswordDetailsActivity.launch(this, 2, false, REQUEST_SET_PASSWORD, styleId,
                                false, false, false);
                    }
                } else {
                    Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQUEST_SET_PASSWORD) {
            finish();
        }
    }

    private boolean saveKeyImage(Uri uri, int index) {
        Bitmap square = SquareImageCropActivity.decodeSquare(this, uri, KEY_IMAGE_SIZE);
        if (square == null) {
            return false;
        }
        // The folder is the theme store path for this style's folder name.
        File folder = new File(ThemeFileUtils.getThemePath(AppLockCustomThemeInfo.getFolderName(styleId)));
        boolean saved = FileUtils.saveBitmap(square, new File(folder, "key_" + index + ".jpg"), 90);
        // The bitmap is recycled right after writing, so it cannot be used after this line.
        square.recycle();
        return saved;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }
}
