/*
 * Both constructors build the same single-icon row in init. A click on the icon hands
 * CameraActivity.cameraType to CameraActivity.launchWithOperation.
 */
package com.brinedor.locker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cm.security.smart.applock.R;

import com.brinedor.locker.activity.CameraActivity;

/**
 * Bottom row of the lock screen: the camera icon, which opens the camera shortcut.
 */
public class TBottomActionView extends LinearLayout {

    public TBottomActionView(Context context) {
        super(context);
        init();
    }

    public TBottomActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The camera shortcut: the camera opens over the lock screen, which comes back afterwards.
        ImageView camera = new ImageView(getContext());
        camera.setImageResource(R.drawable.ic_camera);
        camera.setScaleType(ImageView.ScaleType.CENTER);
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is the row's own context, so the launch uses whatever context the
                // view was created with.
                CameraActivity.launchWithOperation(getContext(), CameraActivity.cameraType);
            }
        });
        // Width 0 with weight 1 lets the icon take the whole row. CENTER scaling keeps the
        // drawable unscaled in the middle.
        addView(camera, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
