/*
 * Extends the number pad so each key face can be a DIY theme photo, chosen by the digit the key
 * shows. It also passes every typed digit to a CustomLockListener. Code entry, setting and
 * verification stay in the base class.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.model.AppLockCusotmViewInfo;

/**
 * The DIY lock: the number pad whose key faces are the theme's photos (keyImages[n] is the face of
 * digit n). Same 4-key code and stored form as the number pad.
 */
public class AppLockCustomTotalView extends AppLockNumberTotalView {

    public interface CustomLockListener extends AppLockNumberTotalView.NumberLockListener {
        /** Each digit key, as typed. */
        default void onKeyInput(String key) {
        }

        // The gift-to-DIY screen only verifies and does not implement it.
        @Override
        default void onPasswordSet(String password) {
        }
    }

    public AppLockCustomTotalView(Context context) {
        super(context);
    }

    /** Puts each digit's photo on its key; a digit without a photo keeps its plain key. */
    @SuppressWarnings("deprecation")
    public void setThemeNumberInfo(AppLockCusotmViewInfo info) {
        if (info == null || info.keyImages == null) {
            return;
        }
        // The loop walks keys by position but picks each photo by keyDigits, so photos follow
        // digits on a shuffled pad: if key_3 shows 8, it gets keyImages[8].
        for (int i = 0; i < keys.length; i++) {
            int digit = keyDigits[i];
            if (digit >= info.keyImages.size()) {
                continue;
            }
            Drawable face = ThemeFileUtils.loadDrawable(getContext(), null, info.keyImages.get(digit));
            if (face != null) {
                keys[i].setBackgroundDrawable(face);
                // Once a face is set, the photo alone shows the digit.
                keys[i].setText("");
            }
        }
    }

    @Override
    protected void onKeyPressed(int digit) {
        // The base calls this before the digit is appended, so onKeyInput comes before
        // onPasswordChanged. A plain NumberLockListener gets nothing here.
        if (listener instanceof CustomLockListener) {
            ((CustomLockListener) listener).onKeyInput(String.valueOf(digit));
        }
    }
}
