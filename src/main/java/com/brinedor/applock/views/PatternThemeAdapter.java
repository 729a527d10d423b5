/*
 * Feeds pattern themes to ThemePairAdapter, two per row. Each slot is an
 * AppLockThemePatternItemView whose taps go to a single OnPatternItemClickListener.
 */
package com.brinedor.applock.views;

import android.content.Context;
import android.view.View;

import com.brinedor.applock.model.AppLockPatternThemeInfo;

import java.util.ArrayList;

/**
 * Pattern themes two per row, each an AppLockThemePatternItemView.
 */
public class PatternThemeAdapter extends ThemePairAdapter<AppLockPatternThemeInfo> {

    public interface OnPatternItemClickListener {
        void onPatternItemClick(AppLockPatternThemeInfo theme, View view);
    }

    private OnPatternItemClickListener listener;

    public PatternThemeAdapter(Context context, ArrayList<AppLockPatternThemeInfo> themes) {
        super(context, themes);
    }

    public void setItemClickListener(OnPatternItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list: rows are rebuilt from the new themes with nulls dropped, and the list
     * view is told to refresh.
     */
    public void setThemeList(ArrayList<AppLockPatternThemeInfo> themes) {
        replaceThemes(themes);
    }

    @Override
    protected View createItemView() {
        AppLockThemePatternItemView itemView = new AppLockThemePatternItemView(context);
        itemView.setItemLisener(new AppLockThemePatternItemView.ItemClickListener() {
            @Override
            public void onItemClick(AppLockPatternThemeInfo info, View actionView) {
                // Read when tapped, so setting or changing the listener later applies to item
                // views already made; with none set, taps are dropped.
                if (listener != null) {
                    listener.onPatternItemClick(info, actionView);
                }
            }
        });
        return itemView;
    }

    @Override
    protected void bindItemView(View itemView, AppLockPatternThemeInfo theme) {
        ((AppLockThemePatternItemView) itemView).setModel(theme);
    }
}
