/*
 * Shows one DIY theme in a grid cell. setModel loads the theme's thumbnail through ImageLoader. It
 * also shows the in-use marker when the theme id matches the stored current id. A tap anywhere on
 * the item goes to the ItemClickListener with whichever model was set last, so setItemLisener and
 * setModel may be called in either order.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.model.AppLockCustomThemeInfo;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid item for a DIY theme: its thumbnail, and a marker when it is the theme in use.
 */
public class AppLockCustomThemeItemView extends RelativeLayout {

    public interface ItemClickListener {
        void onItemClick(AppLockCustomThemeInfo model, View view);
    }

    /**
     * The click handler reads this at tap time, so it is null until setModel runs, and null again
     * after setModel(null).
     */
    private AppLockCustomThemeInfo model;
    private ImageView thumbView;
    private ImageView useView;
    private ItemClickListener itemListener;

    public AppLockCustomThemeItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.app_lock_view_custom_theme_item, this, true);
        thumbView = (ImageView) findViewById(R.id.img_thumb);
        useView = (ImageView) findViewById(R.id.img_use);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(model, v);
                }
            }
        });
    }

    public void setItemLisener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setModel(AppLockCustomThemeInfo model) {
        this.model = model;
        // A null model leaves the thumbnail, its tag and the marker as they were.
        if (model == null) {
            return;
        }
        String url = model.iconUrl;
        if (model.fromType != 1 && !TextUtils.isEmpty(url)) {
            url = "file://" + ThemeFileUtils.getThemePath(AppLockCustomThemeInfo.getFolderName(model.themeId)) + "/" + url;
        }
        // The tag holds the last requested source, so rebinding the same theme does not reload.
        Object tagUrl = thumbView.getTag(R.id.image_loader_url);
        if (!TextUtils.isEmpty(url) && !url.equals(tagUrl)) {
            thumbView.setTag(R.id.image_loader_url, url);
            ImageLoader.getInstance().displayImage(url, thumbView, DisplayOptions.getDefaultOptions());
        }

        // The default is -1 when no current id is stored, so then no theme is marked unless its
        // themeId is -1.
        int curThemeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);
        useView.setVisibility(curThemeId == model.themeId ? VISIBLE : GONE);
    }

    public AppLockCustomThemeInfo getModel() {
        return model;
    }
}
