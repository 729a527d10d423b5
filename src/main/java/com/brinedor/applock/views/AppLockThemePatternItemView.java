/*
 * Renders one pattern-lock theme as a list item, reusing the number-theme item layout without its
 * download image. setModel binds an AppLockPatternThemeInfo, loads its thumbnail through
 * ImageLoader and shows the in-use marker when the stored current theme id equals the model's id.
 * A click on the item passes the bound model and the clicked view to the ItemClickListener, and
 * getProgressBar lets callers drive the progress bar.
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
import com.brinedor.applock.model.AppLockPatternThemeInfo;
import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.views.NumberProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppLockThemePatternItemView extends RelativeLayout{

    private AppLockPatternThemeInfo model;
    private ImageView thumbView;
    private NumberProgressBar progressBar;
    private ImageView useView;
    private ItemClickListener itemListener;

    public AppLockThemePatternItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }
    public AppLockThemePatternItemView(Context context
    ) {
        super(context);
        initViews();

    }

    public interface ItemClickListener{

        public void onItemClick(AppLockPatternThemeInfo info, View actionView);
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

        // The whole item is clickable, not just the thumbnail.
        setOnClickListener( new PatternItemClickHandler());
    }




    public void setModel(AppLockPatternThemeInfo model) {
        this.model = model;

        // With a null model the previous thumbnail and marker stay as they were.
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

    private static void loadThumb(ImageView imageView, AppLockPatternThemeInfo model) {

        if (imageView != null && model != null) {
            String resName;
            if (model.fromType == 1){
                resName = model.iconUrl;

            }else{
                if (ThemeManager.getInstance().isPatternThemeDownloaded(model.themeId)){
                    resName = "file:///" + ThemeFileUtils.getThemePath(AppLockPatternThemeInfo.getFolderName(model.themeId)) + "/" + model.iconUrl;
                }else{
                    resName = model.iconUrl;
                }

            }

            Object tagUrl = imageView.getTag(R.id.image_loader_url);

            // The tag holds the last requested source, so rebinding the same theme does not start
            // another image load.
            if (tagUrl == null || (tagUrl != null && !tagUrl.equals(resName))) {
                imageView.setTag(R.id.image_loader_url, resName);
                ImageLoader.getInstance().displayImage(resName,
                        imageView, DisplayOptions.getDefaultOptions(), null, null);
            }
        } else {
            imageView.setImageBitmap(null);

        }

    }

    public AppLockPatternThemeInfo getModel() {
        return model;
    }

    private class PatternItemClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (itemListener != null){

                AppLockPatternThemeInfo model = getModel();
                // The model passed on may be null if none has been bound.
                itemListener.onItemClick(model,v);
            }

        }

    }


}
