/*
 * Reuses AppSelectAdapter unchanged under its own type, so search results get the same rows, ad
 * entry and callbacks.
 */
package com.brinedor.applock;

import android.content.Context;

import com.brinedor.locker.notification.reminder.AppInfo;

import java.util.ArrayList;

/**
 * Search results of AppLockedActivity: the same rows, lock toggle and listener as
 * AppSelectAdapter.
 */
public class AppSearchAdapter extends AppSelectAdapter {

    public AppSearchAdapter(Context context, ArrayList<AppInfo> apps) {
        super(context, apps);
    }
}
