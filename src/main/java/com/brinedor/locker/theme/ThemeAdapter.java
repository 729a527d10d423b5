/*
 * Feeds a list or grid with one theme per row. Rows are reused through convertView and the icon is
 * loaded by ImageLoader from the theme's iconUrl. The "in use" mark is worked out again on every
 * getView from the CurrentThemeID pref, so calling setThemeList or notifyDataSetChanged after the
 * pref changes moves the mark. Taps are passed to the optional OnThemeItemClickListener with that
 * row's ThemeInfo.
 */
package com.brinedor.locker.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cm.security.smart.applock.R;

import com.brinedor.locker.Utils.DisplayOptions;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.theme.views.model.ThemeInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One row per theme: its icon, with a mark on the theme in use (pref CurrentThemeID).
 */
public class ThemeAdapter extends BaseAdapter {

    public interface OnThemeItemClickListener {
        void onThemeItemClick(ThemeInfo info);
    }

    private final Context context;
    /**
     * A null list is shown as no rows, but getItem and getView assume a list is present.
     */
    private ArrayList<ThemeInfo> themes;
    private OnThemeItemClickListener listener;

    /**
     * Keeps the given list (callers add to it, then call setThemeList).
     */
    public ThemeAdapter(Context context, ArrayList<ThemeInfo> themes) {
        this.context = context;
        this.themes = themes;
    }

    public void setOnThemeItemClickListener(OnThemeItemClickListener listener) {
        this.listener = listener;
    }

    public void setThemeList(ArrayList<ThemeInfo> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it is not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when there is no view to reuse. A reused row gets all of
        // its contents and its click listener set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_locker_theme, parent, false);
        }
        ImageView thumbView = (ImageView) convertView.findViewById(R.id.img_thumb);
        ImageView useView = (ImageView) convertView.findViewById(R.id.img_use);

        final ThemeInfo info = themes.get(position);
        ImageLoader.getInstance().displayImage(info.iconUrl, thumbView, DisplayOptions.getDefaultOptions());
        // Zero means no theme chosen, so even a theme whose themeId is 0 never shows the mark.
        int currentId = PrefsHelper.getInt(AppConstants.currentThemeId, 0);
        useView.setVisibility(currentId != 0 && currentId == info.themeId ? View.VISIBLE : View.GONE);

        // Set on each bind because a reused row must report the theme now at its position, not the
        // one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onThemeItemClick(info);
                }
            }
        });
        return convertView;
    }
}
