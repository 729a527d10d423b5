/*
 * Each page is a new TouchImageView, filled by ImageLoader from the photo's image URL. The view is
 * returned as its own page key, which the base class's identity check and removeView rely on.
 */
package com.brinedor.locker.wallpaper.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.locker.wallpaper.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One page per photo, loading its image URL with Universal Image Loader.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

    private final ArrayList<GRPhotoInfo> photos;
    private final DisplayImageOptions options;

    public UrlPagerAdapter(Context context, ArrayList<GRPhotoInfo> photos, DisplayImageOptions options) {
        super(context);
        // The list is kept by reference, not copied. After changing it, call notifyDataSetChanged
        // so the pager sees the new count.
        this.photos = photos;
        this.options = options;
    }

    @Override
    public int getCount() {
        // A null list shows no pages instead of failing.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final TouchImageView imageView = new TouchImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Taps report the page's own view, so the listener knows which picture was tapped.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoTapListener != null) {
                    photoTapListener.onPhotoTap(imageView);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(photos.get(position).getImageUrl(), imageView, options);
        return imageView;
    }
}
