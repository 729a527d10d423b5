/*
 * Stores the construction context in a protected field for subclasses to use.
 */
package com.brinedor.locker.intruder.model;

import android.content.Context;

/**
 * Base of the intruder camera window; holds the context it was made with.
 */
public class BaseCameraWindow {

    protected Context mContext;

    public BaseCameraWindow(Context context) {
        mContext = context;
    }
}
