/*
 * Builds the whole lock-screen face in code as a FrameLayout. Children are added in drawing order,
 * so the wallpaper stays below the clock, the hint and the action bar. The clock is filled when
 * the view is made and again on attach. While attached, a receiver of time ticks, time changes and
 * zone changes keeps it current, and it is removed on detach.
 */
package com.brinedor.locker.theme.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.DisplayUtils;
import com.brinedor.locker.views.TBottomActionView;
import com.brinedor.locker.views.TSlideTextView;

/**
 * The lock-screen face, all direct children: a wallpaper image (empty, so transparent, until
 * ThemeViewFactory.loadWallpaper fills it), the clock, the "slide up" hint and the bottom
 * action icons. Left transparent, it overlays a wallpaper preview (WallpaperImageShowActivity).
 */
public class ThemeBaseView extends FrameLayout {

    private final ImageView wallpaperView;
    private final TextView timeView;
    private BroadcastReceiver timeReceiver;

    public ThemeBaseView(Context context) {
        super(context);

        // Added first so every later child draws above it. CENTER_CROP fills the screen at any
        // aspect ratio, cutting the sides it cannot fit.
        wallpaperView = new ImageView(context);
        wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(wallpaperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        timeView = new TextView(context);
        timeView.setTextColor(Color.WHITE);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
        timeView.setShadowLayer(4, 0, 2, Color.BLACK);
        LayoutParams timeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        timeParams.topMargin = DisplayUtils.dip2px(context, 80);
        addView(timeView, timeParams);
        // Filled here so the face shows a time before it is attached, for example while it is
        // being measured or previewed.
        updateTime();

        TSlideTextView slideTextView = new TSlideTextView(context);
        slideTextView.setText(R.string.slide_up_unlock);
        slideTextView.setTextColor(Color.WHITE);
        slideTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        slideTextView.setShadowLayer(4, 0, 2, Color.BLACK);
        LayoutParams slideParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        slideParams.bottomMargin = DisplayUtils.dip2px(context, 96);
        addView(slideTextView, slideParams);
        // Started at once, so the hint animates from the moment the view exists.
        slideTextView.setAnimating(true);

        TBottomActionView actionView = new TBottomActionView(context);
        // Fixed at 72 dp tall and pinned to the bottom. The hint's 96 dp bottom margin keeps it
        // above this bar.
        addView(actionView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 72),
                Gravity.BOTTOM));
    }

    public ImageView getWallpaperView() {
        return wallpaperView;
    }

    private void updateTime() {
        // Always 24-hour form, such as 07:05, whatever the device setting.
        timeView.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Updated on attach because the minute may have changed since the view was made or last
        // detached.
        updateTime();
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateTime();
            }
        };
        // ACTION_TIME_TICK comes once a minute and only reaches receivers registered at runtime,
        // so registering here is what keeps the clock going.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(timeReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timeReceiver != null) {
            // unregisterReceiver throws when the receiver is not registered, so the error is
            // ignored and the field is always cleared.
            try {
                getContext().unregisterReceiver(timeReceiver);
            } catch (Exception ignored) {
            }
            timeReceiver = null;
        }
    }
}
