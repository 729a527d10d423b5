package com.brinedor.applock;

import android.content.Intent;

import com.brinedor.applock.activity.GuideSetupPasswordActivity;
import com.brinedor.applock.activity.SplashActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunOpensTheGuide() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideSetupPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, PrefsHelper.getInt2(AppConstants.appLockCurrentPasswordType, 0));
        assertEquals(4, PrefsHelper.getInt2(AppConstants.appLockCurrentPasswordId, 0));
    }
}
