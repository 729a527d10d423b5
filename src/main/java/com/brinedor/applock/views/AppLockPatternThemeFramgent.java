/*
 * Pattern theme list for the app-lock theme screen. All list behaviour comes from
 * GiftPatternThemeFramgent; only the activity that a tapped item opens differs.
 */
package com.brinedor.applock.views;

import android.content.Context;

import com.brinedor.applock.activity.AppLockThemeDetailsActivity;

/**
 * The pattern theme list of the app-lock theme screen: the gift list whose items open
 * AppLockThemeDetailsActivity.
 */
public class AppLockPatternThemeFramgent extends GiftPatternThemeFramgent {

    /**
     * The context is taken from the hosting activity when the view is made.
     */
    public static AppLockPatternThemeFramgent newInstance(Context context) {
        return new AppLockPatternThemeFramgent();
    }

    /**
     * The activity opened by a tapped item in this list.
     */
    @Override
    protected Class<?> detailsActivity() {
        return AppLockThemeDetailsActivity.class;
    }
}
