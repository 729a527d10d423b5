package com.brinedor.locker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cm.security.smart.applock.R;

/**
 * Bottom row of the lock screen: camera and flashlight icons.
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
        addIcon(R.drawable.pkg_e_ic_camera);
        addIcon(R.drawable.pkg_e_ic_flashlight);
    }

    private void addIcon(int drawableRes) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawableRes);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        addView(icon, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
