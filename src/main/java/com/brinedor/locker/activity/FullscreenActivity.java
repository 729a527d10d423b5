/*
 * Every screen extending this gets FLAG_FULLSCREEN on its window right after the framework
 * onCreate, before the subclass calls setContentView.
 */
package com.brinedor.locker.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

/**
 * Base of the app's screens: hides the status bar. Subclasses request FEATURE_NO_TITLE themselves
 * where they want it, so it is not requested here.
 */
public class FullscreenActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the flag as both value and mask turns on only that bit and leaves other window
        // flags as they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
