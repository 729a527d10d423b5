/*
 * Shows the theme list full screen by adding the fragment into fragment_container on first
 * creation only. The screen closes with the hold/fade-out animation.
 */
package com.brinedor.locker.activity;

import android.os.Bundle;

import cm.security.smart.applock.R;

/**
 * Lock-screen theme list: hosts MagThemeFramgent.
 */
public class ThemesActivity extends FullscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker_themes);

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, MagThemeFramgent.newInstance(this))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after finish so the fade-out replaces the default close animation.
        overridePendingTransition(R.anim.hold, R.anim.fade_out);
    }
}
