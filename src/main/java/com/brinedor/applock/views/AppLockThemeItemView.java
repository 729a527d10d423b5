/*
 * Renders one number-lock theme as a list item. setModel binds an AppLockNumThemeInfo, loads its
 * thumbnail through ImageLoader and shows the in-use marker when the stored current theme id
 * matches the model. A click anywhere on the item is forwarded to the ItemClickListener with the
 * bound model and the clicked view. The progress bar is only exposed through getProgressBar for
 * callers to drive.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cm.security.smart.applock.R;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.model.AppLockNumThemeInfo;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.views.NumberProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppLockThemeItemView extends RelativeLayout{

    private AppLockNumThemeInfo model;
    private ImageView thumbView;
    private ImageView downloadView;
    private NumberProgressBar progressBar;
    private ImageView useView;
    private ItemClickListener itemListener;

    public AppLockThemeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }
    public AppLockThemeItemView(Context context
    ) {
        super(context);
        initViews();

    }

    public interface ItemClickListener{

        public void onItemClick(AppLockNumThemeInfo info, View actionView);
    }

    public NumberProgressBar getProgressBar() {
        return progressBar;
    }

    public void setItemLisener(ItemClickListener itemListener) {
        this.itemListener = itemListener;

    }

    private void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.app_lock_view_theme_item, this, true);
        thumbView = (ImageView) findViewById(R.id.img_thumb);
        progressBar = (NumberProgressBar) findViewById(R.id.progress);
        useView = (ImageView) findViewById(R.id.img_use);
        downloadView = (ImageView) findViewById(R.id.img_download);


        // The click handler covers the whole item rather than the individual images.
        setOnClickListener( new ItemClickHandler());
    }




    public void setModel(AppLockNumThemeInfo model) {
        this.model = model;

        // A null model is stored, but the thumbnail and the marker keep whatever they showed
        // before.
        if (model != null) {
            loadThumb(thumbView, model);
            //current use state
            int curThemeId = PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, -1);
            if (curThemeId == model.themeId) {
                useView.setVisibility(VISIBLE);

            } else {
                useView.setVisibility(GONE);
            }
        }
    }

    private static void loadThumb(ImageView imageView, AppLockNumThemeInfo model) {

        if (imageView != null && model != null) {
            String resName;
            // Type 1 uses iconUrl as it is; other types use the icon file inside the local theme
            // folder once downloaded, and iconUrl until then.
            if (model.fromType == 1){
                resName = model.iconUrl;

            }else{
                if (ThemeManager.getInstance().isNumThemeDownloaded(model.themeId)){
                    resName = ThemeFileUtils.getThemePath(AppLockNumThemeInfo.getFolderName(model.themeId)) + "/" + model.iconUrl;

                    resName = "file:///" + resName;


                }else{
                    resName = model.iconUrl;
                }

            }

            Object tagUrl = imageView.getTag(R.id.image_loader_url);

            // The source is kept as a view tag, so binding the same source again skips the reload,
            // while a different one replaces the tag and starts a new load.
            if (tagUrl == null || (tagUrl != null && !tagUrl.equals(resName))) {
                imageView.setTag(R.id.image_loader_url, resName);
                ImageLoader.getInstance().displayImage(resName,
                        imageView, DisplayOptions.getDefaultOptions(), null, null);
            }
        } else {
            imageView.setImageBitmap(null);

        }

    }

    public AppLockNumThemeInfo getModel() {
        return model;
    }

    private class ItemClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (itemListener != null){

                AppLockNumThemeInfo model = getModel();
                // The model is null when setModel has not been called or was called with null.
                itemListener.onItemClick(model,v);
            }

        }

    }


}
