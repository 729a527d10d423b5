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
 * Bottom row of the lock screen: camera (opens the camera shortcut) and flashlight icons.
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
        addIcon(R.drawable.pkg_e_ic_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraActivity.launchWithOperation(getContext(), CameraActivity.cameraType);
            }
        });
        addIcon(R.drawable.pkg_e_ic_flashlight);
    }

    private ImageView addIcon(int drawableRes) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawableRes);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return icon;
    }
}
