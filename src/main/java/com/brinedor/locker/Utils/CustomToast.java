/*
 * Full-screen toast that shows an inflated layout and, on each show, slides its gesture image
 * upward by a quarter of the screen height. The view is attached just before super.show and the
 * animation starts after it. cancel stops the animation and hides the image before dismissing.
 */
package com.brinedor.locker.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import cm.security.smart.applock.R;

public class CustomToast extends Toast {
    private final Context context;
    private final View view;
    private final ImageView gestureImage;
    /**
     * Read once in the constructor; a later rotation or display change does not update it.
     */
    private int screenHeight;

    public CustomToast(final Context context) {
        super(context);

        this.context = context;
        this.view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        this.gestureImage = (ImageView) view.findViewById(R.id.img_gusture);

        // FILL gravity with zero offsets stretches the toast view over the whole window.
        setGravity(Gravity.FILL, 0, 0);
        setDuration(LENGTH_SHORT);
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public void cancel() {
        try {
            // Errors while hiding are caught, so super.cancel always runs.
            hideGesture();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.cancel();
    }


    @Override
    public void show() {
        try {
            attachView();
            super.show();
            // The animation starts after super.show; an exception at any of the three steps is
            // printed and the rest is skipped.
            startGestureAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attachView() {
        super.setView(view);
    }

    private void startGestureAnimation() {
        // Moves only on Y, up to minus a quarter of the height over 1000 ms. For example, a 1920
        // px screen gives -480 px.
        TranslateAnimation translateAnim = AnimationFactory.createTranslateAnimation(0f, 0f, 0f, -screenHeight / 4, 1000L, true);
        gestureImage.startAnimation(translateAnim);
        gestureImage.setVisibility(View.VISIBLE);
    }

    private void hideGesture() {
        gestureImage.clearAnimation();
        gestureImage.setVisibility(View.GONE);
    }

}
