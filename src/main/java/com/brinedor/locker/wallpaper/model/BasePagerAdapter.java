/*
 * Subclasses create a page View in instantiateItem, add it to the container and return that same
 * View as the page key. isViewFromObject then matches by identity, and destroyItem removes the
 * view again.
 */
package com.brinedor.locker.wallpaper.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.locker.wallpaper.views.TouchImageView;

/**
 * Pager adapter whose pages are views; a tap on a page's picture goes to the listener.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public interface OnPhotoTapListener {
        void onPhotoTap(TouchImageView view);
    }

    protected final Context context;
    /**
     * Subclasses read this at tap time, so it may be set or replaced after pages were created.
     */
    protected OnPhotoTapListener photoTapListener;

    public BasePagerAdapter(Context context) {
        this.context = context;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
