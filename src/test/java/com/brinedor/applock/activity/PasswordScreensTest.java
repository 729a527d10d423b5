/*
 * Drives the app lock's password screens through Robolectric: each test builds
 * AppLockPasswordDetailsActivity, PatternThemeDrawActivity or GiftThemeToDIYPasswordActivity from
 * an intent, types codes with LockInput.enter or draws cells with LockInput.draw, then reads the
 * stored type, theme id and password back through PrefsHelper. Within a test, each verify step
 * checks against the preferences an earlier set step wrote, so the set step must run first. The
 * launch helper goes through AppLockPasswordDetailsActivity.launch so the screen gets the extras
 * its callers send. A lock-out leaves a countdown timer running, which the @After method cancels
 * through the lockedOut field.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brinedor.applock.ThemeFileUtils;
import com.brinedor.applock.ThemeManager;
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
import java.util.Timer;

import cm.security.smart.applock.R;

import static com.brinedor.applock.LocalServer.await;
import static com.brinedor.applock.LockInput.draw;
import static com.brinedor.applock.LockInput.enter;
import static com.brinedor.locker.config.PrefsHelper.getInt;
import static com.brinedor.locker.config.PrefsHelper.getString;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The password screens: set and check, pattern with a theme, gift to DIY. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    /**
     * Set only by the test that triggers a lock-out and null otherwise, so stopCountdown has
     * nothing to cancel; JUnit makes a new instance for each test, so the value never carries
     * over.
     */
    private Activity lockedOut;

    /**
     * Another test adds themes straight into the manager's lists, so the themes are loaded again
     * before each test.
     */
    @Before
    public void installedThemesOnly() {
        ThemeManager.getInstance().loadThemes();
    }

    /** The lock-out countdown runs on a timer thread for 30 s: stopped here so it cannot reach the next test. */
    @After
    public void stopCountdown() throws Exception {
        if (lockedOut != null) {
            // The timer field is private to the activity, so it is read by reflection; the lookup
            // is on AppLockPasswordDetailsActivity, so it only works for that screen.
            Field timer = AppLockPasswordDetailsActivity.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(lockedOut)).cancel();
        }
    }

    @Test
    public void setsANumberAndACustomPasswordThenChecksItAndLocksOutAfterThreeFailures() {
        // Type 0 with verify false sets a number password; theme id 0 is what ends up stored as
        // the current id.
        Activity number = launch(0, false, 0);
        // The code goes in twice, once to set it and once to confirm it.
        enter(number, "1234", "1234");
        assertResultOk(number);
        assertEquals(0, getInt(AppConstants.appLockCurrentPasswordType, -1));
        // Kept so the custom step below can show the stored value was replaced.
        String numberPassword = getString(AppConstants.appLockCurrentPassword, "");

        // Type 2 on theme 8 stores both the type and the theme id as the current password.
        Activity custom = launch(2, false, 8);
        enter(custom, "5678", "5678");
        assertResultOk(custom);
        assertEquals(2, getInt(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(8, getInt(AppConstants.appLockCurrentPasswordId, -1));
        assertNotEquals(numberPassword, getString(AppConstants.appLockCurrentPassword, ""));

        // Verify mode checks against what the custom screen stored.
        Activity verify = launch(2, true, 8);
        enter(verify, "1234");
        // A wrong code keeps the screen open and sets no result, so the code stays
        // RESULT_CANCELED, the default.
        assertFalse(verify.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(verify).getResultCode());
        enter(verify, "5678");
        assertResultOk(verify);

        // Stored in the field so stopCountdown can cancel this screen's timer after the test.
        lockedOut = launch(2, true, 8);
        // Three wrong codes in a row turn on the openTimer preference and start the countdown.
        enter(lockedOut, "0000", "0000", "0000");
        assertTrue(PrefsHelper.getBoolean(AppConstants.openTimer, false));
        // await polls until the countdown text shows; the seconds left vary, hence the \d+
        // pattern.
        await(() -> prompt(lockedOut).matches("Too many tries. Try again in \\d+ seconds"));
    }

    @Test
    public void setModeWantsTheSameCodeTwiceAndVerifyModeStoresNothing() {
        Activity set = launch(0, false, 0);
        // Two different codes: the screen stays open, shows the mismatch prompt and stores no
        // password.
        enter(set, "1234", "4321");
        assertFalse(set.isFinishing());
        assertEquals("The codes do not match. Enter a new code", prompt(set));
        assertEquals("", getString(AppConstants.appLockCurrentPassword, ""));
        // After a mismatch the screen accepts a fresh matching pair.
        enter(set, "4321", "4321");
        assertResultOk(set);
        String stored = getString(AppConstants.appLockCurrentPassword, "");

        // Verify mode is opened with type 2 and theme 8, yet it checks against the number password
        // and leaves the stored password, type 0 and theme 0 untouched.
        Activity verify = launch(2, true, 8);
        enter(verify, "4321");
        assertResultOk(verify);
        assertEquals(stored, getString(AppConstants.appLockCurrentPassword, ""));
        assertEquals(0, getInt(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(0, getInt(AppConstants.appLockCurrentPasswordId, -1));
    }

    @Test
    public void drawingTheSamePatternTwiceOnAThemeStoresItWithTheTheme() throws Exception {
        File wallpaper = new File(ThemeFileUtils.getThemeRootPath(), "wallpaper.jpg");
        // Deleted so the byte comparison below can only pass if this run copied the wallpaper.
        wallpaper.delete();
        // A plain activity acts as the caller, so its shadow records the intent that
        // launchForResult starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PatternThemeDrawActivity.launchForResult(caller, 1, false, 1, 4, true);
        // The recorded intent is replayed into a real PatternThemeDrawActivity.
        Activity screen = Robolectric.buildActivity(PatternThemeDrawActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Runs the work the screen posted to the main looper before the pattern is drawn on it.
        ShadowLooper.idleMainLooper();
        // Cells 0, 1, 2 and 5 make the pattern; the first draw only asks for a confirmation.
        draw(screen.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
        assertFalse(screen.isFinishing());
        assertEquals("Draw the pattern again to confirm", ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());
        draw(screen.findViewById(R.id.lockPatternView), 0, 1, 2, 5);

        assertResultOk(screen);
        assertEquals(1, getInt(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(4, getInt(AppConstants.appLockCurrentPasswordId, -1));
        // The theme's wallpaper is copied from the theme_4 assets folder into the theme root, byte
        // for byte.
        assertArrayEquals(screen.getAssets().open("theme_4/wallpaper.jpg").readAllBytes(), Files.readAllBytes(wallpaper.toPath()));
        Activity verify = launch(1, true, 4);
        ShadowLooper.idleMainLooper();
        // On the verify screen the draw helper is given the window's decor view instead of the
        // lockPatternView id used on the draw screen.
        draw(verify.getWindow().getDecorView(), 0, 1, 2, 5);
        assertResultOk(verify);
    }

    @Test
    public void giftToDiyChecksTheCurrentPasswordThenOpensThePhotoSelector() {
        // Sets custom password 3579 on theme 8, which the gift screen then checks against.
        enter(launch(2, false, 8), "3579", "3579");
        // The gift screen is started directly, with themeId 8 as its only extra.
        Activity screen = Robolectric.buildActivity(GiftThemeToDIYPasswordActivity.class, new Intent().putExtra("themeId", 8)).setup().get();
        enter(screen, "1111");
        // A wrong code starts nothing and shows the wrong-password prompt.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Wrong password", prompt(screen));
        enter(screen, "3579");
        Intent selector = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasswordPhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The selector is asked for ten images for style 8 and flagged as coming from the gift;
        // the 0 and false defaults make a missing extra fail.
        assertEquals(10, selector.getIntExtra("SelectedComposeInfoImageCount", 0));
        assertEquals(8, selector.getIntExtra("SelectedStyleId", 0));
        assertTrue(selector.getBooleanExtra("isFromGift", false));
        // The gift screen finishes once the selector has been started.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aThemeIdThatIsNotInstalledStillOpensItsPasswordScreen() {
        // Number (0) and custom (2) passwords both set and verify on theme 99, an id the loaded
        // themes do not include.
        for (int type : new int[] {0, 2}) {
            Activity screen = launch(type, false, 99);
            enter(screen, "2468", "2468");
            assertResultOk(screen);
            assertEquals(type, getInt(AppConstants.appLockCurrentPasswordType, -1));
            assertEquals(99, getInt(AppConstants.appLockCurrentPasswordId, -1));
            Activity verify = launch(type, true, 99);
            enter(verify, "2468");
            assertResultOk(verify);
        }

        // Type 1 does not take the pattern on this screen: it starts PatternThemeDrawActivity and
        // passes theme 99 as PASSWORD_SHOW_THEME_ID.
        Activity pattern = launch(1, false, 99);
        Intent draw = shadowOf(pattern).getNextStartedActivity();
        assertEquals(PatternThemeDrawActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(99, draw.getIntExtra("PASSWORD_SHOW_THEME_ID", -1));
        // That intent is replayed to finish the flow: two equal draws store type 1 and theme 99.
        Activity drawScreen = Robolectric.buildActivity(PatternThemeDrawActivity.class, draw).setup().get();
        ShadowLooper.idleMainLooper();
        draw(drawScreen.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
        draw(drawScreen.findViewById(R.id.lockPatternView), 0, 1, 2, 5);
        assertResultOk(drawScreen);
        assertEquals(1, getInt(AppConstants.appLockCurrentPasswordType, -1));
        assertEquals(99, getInt(AppConstants.appLockCurrentPasswordId, -1));
        Activity verify = launch(1, true, 99);
        ShadowLooper.idleMainLooper();
        draw(verify.getWindow().getDecorView(), 0, 1, 2, 5);
        assertResultOk(verify);
    }

    @Test
    public void giftToDiyChecksANumberPasswordTooAndCountsDownAfterThreeFailures() {
        // A number password is set, showing the gift screen accepts a number code as well as a
        // custom one.
        enter(launch(0, false, 0), "2468", "2468");
        Activity screen = Robolectric.buildActivity(GiftThemeToDIYPasswordActivity.class, new Intent().putExtra("themeId", 8)).setup().get();
        enter(screen, "2468");
        assertEquals(PasswordPhotoSelectorActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The controller is kept so the screen can be taken through its lifecycle after the
        // countdown starts.
        ActivityController<GiftThemeToDIYPasswordActivity> diy = Robolectric.buildActivity(GiftThemeToDIYPasswordActivity.class, new Intent().putExtra("themeId", 8)).setup();
        enter(diy.get(), "0000", "0000", "0000");
        await(() -> prompt(diy.get()).matches("Too many tries. Try again in \\d+ seconds"));
        // stopCountdown only reaches AppLockPasswordDetailsActivity, so this screen is paused,
        // stopped and destroyed here instead.
        diy.pause().stop().destroy();
    }

    /** Opens the password screen the way its callers do, through launch(). */
    private static Activity launch(int type, boolean verify, int themeId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The other arguments are the same for every test; only type, verify and theme id vary.
        AppLockPasswordDetailsActivity.launch(caller, type, verify, 1, themeId, true, false, false);
        // The intent launch() started is taken from the caller's shadow, so the screen sees
        // exactly the extras launch() writes.
        return Robolectric.buildActivity(AppLockPasswordDetailsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /**
     * The text view where the mismatch, wrong-password and countdown messages appear.
     */
    private static String prompt(Activity screen) {
        return ((TextView) screen.findViewById(R.id.information_prompt)).getText().toString();
    }

    private static void assertResultOk(Activity screen) {
        // Both checks are needed, because a cancelled screen is finishing too.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
