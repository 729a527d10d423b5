package com.brinedor.applock.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinedor.applock.Screens;
import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.ThemeManager;
import com.brinedor.applock.views.AppLockPatternView;
import com.brinedor.locker.LockerApplication;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.brinedor.locker.custom.PasswordPhotoSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Timer;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LocalServer.await;
import static com.brinedor.applock.Screens.type;
import static com.brinedor.locker.config.PrefsHelper.getInt2;
import static com.brinedor.locker.config.PrefsHelper.getString2;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The password screens: set and check (job 22), pattern with a theme (job 23), gift to DIY (job 24), asked again on return (job 6). */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    private Activity lockedOut;

    @Before
    public void installedThemesOnly() {
        ThemeManager.getInstance().loadThemes();
    }

    /** The lock-out countdown runs on a timer thread for 30 s: stopped here so it cannot reach the next test. */
    @After
    public void stopCountdown() throws Exception {
        LockerApplication.initFlag = false;
        if (lockedOut != null) {
            Field timer = AppLockPasswordDetailsActivity.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(lockedOut)).cancel();
        }
    }

    @Test
    public void setsANumberAndACustomPasswordThenChecksItAndLocksOutAfterThreeFailures() {
        Activity number = launch(0, false, 0);
        type(number, "1234", "1234");
        assertResultOk(number);
        assertEquals(0, getInt2(AppConstants.appLockCurrentPasswordType, -1));
        String numberPassword = getString2(AppConstants.appLockCurrentPassword, "");

        Activity custom = launch(2, false, 8);
        type(custom, "5678", "5678");
        assertResultOk(custom);
        assertEquals(2, getInt2(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(8, getInt2(AppConstants.appLockCurrentPasswordId, -1));
        assertNotEquals(numberPassword, getString2(AppConstants.appLockCurrentPassword, ""));

        Activity verify = launch(2, true, 8);
        type(verify, "1234");
        assertFalse(verify.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        type(verify, "5678");
        assertResultOk(verify);

        lockedOut = launch(2, true, 8);
        type(lockedOut, "0000", "0000", "0000");
        assertTrue(PrefsHelper.getBoolean2(AppConstants.openTimer, false));
        await(() -> prompt(lockedOut).matches("Too many tries. Try again in \\d+ seconds"));
    }

    @Test
    public void setModeWantsTheSameCodeTwiceAndVerifyModeStoresNothing() {
        Activity set = launch(0, false, 0);
        type(set, "1234", "4321");
        assertFalse(set.isFinishing());
        assertEquals("The codes do not match. Enter a new code", prompt(set));
        assertEquals("", getString2(AppConstants.appLockCurrentPassword, ""));
        type(set, "4321", "4321");
        assertResultOk(set);
        String stored = getString2(AppConstants.appLockCurrentPassword, "");

        Activity verify = launch(2, true, 8);
        type(verify, "4321");
        assertResultOk(verify);
        assertEquals(stored, getString2(AppConstants.appLockCurrentPassword, ""));
        assertEquals(0, getInt2(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(0, getInt2(AppConstants.appLockCurrentPasswordId, -1));
    }

    @Test
    public void drawingTheSamePatternTwiceOnAThemeStoresItWithTheTheme() throws Exception {
        File wallpaper = new File(ThemeFileUtils.getThemeRootPath(), "wallpaper.jpg");
        wallpaper.delete();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PatternThemeDrawActivity.launchForResult(caller, 1, false, 1, 4, true);
        Activity screen = Robolectric.buildActivity(PatternThemeDrawActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        View pattern = screen.findViewById(R.id.lockPatternView);
        draw(pattern, 0, 1, 2, 5);
        assertFalse(screen.isFinishing());
        assertEquals("Draw the pattern again to confirm", ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());
        draw(pattern, 0, 1, 2, 5);

        assertResultOk(screen);
        assertEquals(1, getInt2(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(4, getInt2(AppConstants.appLockCurrentPasswordId, -1));
        assertArrayEquals(screen.getAssets().open("theme_4/wallpaper.jpg").readAllBytes(), Files.readAllBytes(wallpaper.toPath()));
        Activity verify = launch(1, true, 4);
        ShadowLooper.idleMainLooper();
        draw(Screens.find(verify.getWindow().getDecorView(), AppLockPatternView.class).get(0), 0, 1, 2, 5);
        assertResultOk(verify);
    }

    @Test
    public void giftToDiyChecksTheCurrentPasswordThenOpensThePhotoSelector() {
        type(launch(2, false, 8), "3579", "3579");
        Activity screen = Robolectric.buildActivity(GiftThemeToDIYPasswordActivity.class, new Intent().putExtra("themeId", 8)).setup().get();
        type(screen, "1111");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Wrong password", prompt(screen));
        type(screen, "3579");
        Intent selector = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasswordPhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals(10, selector.getIntExtra("SelectedComposeInfoImageCount", 0));
        assertEquals(8, selector.getIntExtra("SelectedStyleId", 0));
        assertTrue(selector.getBooleanExtra("isFromGift", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAppAsksForThePasswordAgainWhenItComesBack() {
        type(launch(0, false, 0), "2468", "2468");
        PrefsHelper.putBoolean(AppConstants.initSet, true);
        LockerApplication.initFlag = true;
        ActivityController<AppLockSettingLockActivity> screen = Robolectric.buildActivity(AppLockSettingLockActivity.class).setup();
        RunningAppProcessInfo background = new RunningAppProcessInfo(screen.get().getPackageName(), 1, null);
        background.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(screen.get().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        screen.pause().stop().restart().start().resume();
        Intent verifyIntent = shadowOf(screen.get()).getNextStartedActivity();
        assertTrue(verifyIntent.getBooleanExtra("PASSWORD_VALIDATEMODE", false));
        Activity verify = Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, verifyIntent).setup().get();
        type(verify, "1111");
        assertFalse(verify.isFinishing());
        type(verify, "2468");
        assertResultOk(verify);
    }

    /** Opens the password screen the way its callers do, through launch(). */
    private static Activity launch(int type, boolean verify, int themeId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppLockPasswordDetailsActivity.launch(caller, type, verify, 1, themeId, true, false, false);
        return Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static String prompt(Activity screen) {
        return ((TextView) screen.findViewById(R.id.information_prompt)).getText().toString();
    }

    private static void assertResultOk(Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Draws through the cells (row * 3 + column) with one finger. */
    private static void draw(View pattern, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i * 20, action,
                    pattern.getWidth() * (cell % 3 * 2 + 1) / 6f, pattern.getHeight() * (cell / 3 * 2 + 1) / 6f, 0);
            pattern.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
