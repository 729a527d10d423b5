/*
 * Number theme list for the app-lock theme screen. All list behaviour comes from
 * GiftNumThemeFramgent; only the activity that a tapped item opens differs.
 */
package com.brinedor.applock.views;

import android.content.Context;

import com.brinedor.applock.activity.AppLockThemeDetailsActivity;

/**
 * The number theme list of the app-lock theme screen: the gift list whose items open
 * AppLockThemeDetailsActivity.
 */
public class AppLockNumBtnThemeFramgent extends GiftNumThemeFramgent {

    /**
     * The context is taken from the hosting activity when the view is made.
     */
    public static AppLockNumBtnThemeFramgent newInstance(Context context) {
        return new AppLockNumBtnThemeFramgent();
    }

    /**
     * The activity opened by a tapped item in this list.
     */
    @Override
    protected Class<?> detailsActivity() {
        return AppLockThemeDetailsActivity.class;
    }
}
