package com.brinedor.applock;

import android.content.Context;

import com.brinedor.locker.notification.reminder.AppInfo;

import java.util.ArrayList;

/**
 * Search results of AppLockedActivity: the same rows and lock toggle as AppSelectAdapter, with
 * its own listener type.
 */
public class AppSearchAdapter extends AppSelectAdapter {

    public interface OnSelectChangeListener {
        void onSelectChanged(AppInfo appInfo);
    }

    public AppSearchAdapter(Context context, ArrayList<AppInfo> apps) {
        super(context, apps);
    }

    public void setOnSelectChangeListener(final OnSelectChangeListener listener) {
        super.setOnSelectChangeListener(new AppSelectAdapter.OnSelectChangeListener() {
            @Override
            public void onSelectChanged(AppInfo appInfo) {
                listener.onSelectChanged(appInfo);
            }
        });
    }
}
