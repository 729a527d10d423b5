/*
 * Reuses GiftCustomBtnThemeFramgent's DIY list and changes only the details screen, through the
 * detailsActivity override.
 */
package com.brinedor.applock.views;

import android.content.Context;

import com.brinedor.applock.activity.AppLockThemeDetailsActivity;

/**
 * The DIY theme list of the app-lock theme screen: the gift list whose items open
 * AppLockThemeDetailsActivity.
 */
public class AppLockCustomBtnThemeFramgent extends GiftCustomBtnThemeFramgent {

    /**
     * The context is taken from the hosting activity when the view is made.
     */
    public static AppLockCustomBtnThemeFramgent newInstance(Context context) {
        return new AppLockCustomBtnThemeFramgent();
    }

    @Override
    protected Class<?> detailsActivity() {
        return AppLockThemeDetailsActivity.class;
    }
}
