/*
 * Backs the locked-apps list with its own copy of the caller's AppInfo list, replaced whole
 * through setApps. Rows fall into two view types by app name. Real apps are bound through
 * AppListAdapter.appRow, and a click flips selectState on the shared AppInfo and reports that app.
 * The ad entry always gets one AppsAdView, built on first need. Subclasses see the list and
 * context directly and report toggles through notifySelectChanged.
 */
package com.brinedor.applock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;


import com.brinedor.applock.views.AppsAdView;
import com.brinedor.locker.notification.reminder.AppInfo;

import java.util.ArrayList;

/**
 * Locked-apps list (AppLockedActivity). A tap on an app row flips its lock (selectState) and
 * tells the listener. The entry named AD_APP_NAME is not an app: it is shown as an AppsAdView
 * bound to the theme-list ad, without a toggle.
 */
public class AppSelectAdapter extends BaseAdapter {

    private static final String AD_APP_NAME = "Foto_FaceBook_Ad";

    /**
     * The type values must stay within 0 to getViewTypeCount() - 1, because ListView keeps a
     * recycle pool per type index.
     */
    private static final int TYPE_APP = 0;
    private static final int TYPE_AD = 1;

    public interface OnSelectChangeListener {
        void onSelectChanged(AppInfo appInfo);
    }

    protected Context context;
    // A copy of the caller's list: the caller edits its own list between setApps calls, and the
    // list view must only see a new count after notifyDataSetChanged.
    protected ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private OnSelectChangeListener listener;
    private AppsAdView adView;

    public AppSelectAdapter(Context context, ArrayList<AppInfo> apps) {
        this.context = context;
        if (apps != null) {
            // Only the list is copied; the AppInfo objects are shared, so a toggle here also
            // changes the caller's entries.
            this.apps.addAll(apps);
        }
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.listener = listener;
    }

    public void setApps(ArrayList<AppInfo> apps) {
        // A null argument leaves the adapter empty instead of failing.
        this.apps = new ArrayList<AppInfo>();
        if (apps != null) {
            this.apps.addAll(apps);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry whose app name equals AD_APP_NAME is taken as the ad, and this check runs
        // again on each getView.
        return AD_APP_NAME.equals(apps.get(position).getAppName()) ? TYPE_AD : TYPE_APP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_AD) {
            // convertView is ignored, and because the ad has its own view type, the ad view is
            // never handed back to be reused as an app row.
            return getAdView();
        }

        final AppInfo app = apps.get(position);
        convertView = AppListAdapter.appRow(context, convertView, parent, app);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the lock on the shared AppInfo, redraws, and then reports that one app so
                // the listener can act on it alone.
                app.setSelectState(!app.isSelectState());
                notifyDataSetChanged();
                notifySelectChanged(app);
            }
        });
        return convertView;
    }

    /**
     * With no listener the toggle still happens; only the report is skipped.
     */
    protected void notifySelectChanged(AppInfo app) {
        if (listener != null) {
            listener.onSelectChanged(app);
        }
    }

    // One ad view per adapter; the list holds at most one ad row.
    private View getAdView() {
        if (adView == null) {
            adView = new AppsAdView(context);
            // loadAd runs once, when the view is first built, and later binds reuse the same view.
            adView.loadAd();
        }
        return adView;
    }
}
