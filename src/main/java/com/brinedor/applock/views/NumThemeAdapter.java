/*
 * Feeds number themes to ThemePairAdapter, which lays them out two per row. This class makes and
 * binds the AppLockThemeItemView for each slot and forwards its taps to a single
 * NumThemeClickListener.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.view.View;

import com.brinedor.applock.model.AppLockNumThemeInfo;

import java.util.ArrayList;

/**
 * Number themes two per row, each an AppLockThemeItemView.
 */
public class NumThemeAdapter extends ThemePairAdapter<AppLockNumThemeInfo> {

    public interface NumThemeClickListener {
        void onThemeClick(AppLockNumThemeInfo info, View view);
    }

    private NumThemeClickListener listener;

    public NumThemeAdapter(Context context, ArrayList<AppLockNumThemeInfo> themes) {
        super(context, themes);
    }

    public void setThemeClickListener(NumThemeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the rows, dropping nulls, and tells the list to refresh.
     */
    public void setThemes(ArrayList<AppLockNumThemeInfo> themes) {
        replaceThemes(themes);
    }

    @Override
    protected View createItemView() {
        AppLockThemeItemView itemView = new AppLockThemeItemView(context);
        itemView.setItemLisener(new AppLockThemeItemView.ItemClickListener() {
            @Override
            public void onItemClick(AppLockNumThemeInfo info, View actionView) {
                // The adapter's listener is read at tap time, so a listener set after the views
                // were made still receives taps; with none set, taps are dropped.
                if (listener != null) {
                    listener.onThemeClick(info, actionView);
                }
            }
        });
        return itemView;
    }

    @Override
    protected void bindItemView(View itemView, AppLockNumThemeInfo theme) {
        ((AppLockThemeItemView) itemView).setModel(theme);
    }
}
