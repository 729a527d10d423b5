/*
 * Starts the app as the launcher does. It queries the single MAIN/LAUNCHER activity in the
 * manifest, sets it up, and lets half a second pass so it starts its next screen; that screen is
 * then set up and returned. The first-run test expects the password guide and stored defaults of
 * type 1 and id 4. The set-up test sets initSet and expects the main screen. Both print the
 * visible texts and save a PNG, drawn in Robolectric's native graphics mode so the picture has
 * real pixels.
 */
package com.brinedor.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.brinedor.applock.activity.GuideSetupPasswordActivity;
import com.brinedor.applock.activity.MainActivity;
import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher, started as Android starts it. Also the app's start command here (README):
 * it prints what the user sees next and writes it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** The app's servers (config, theme lists) answered from this machine, not the placeholder host. */
    private LocalServer server;

    @Before
    public void serveLocally() throws Exception {
        // A fresh server for each test; its constructor also reloads the themes and clears the
        // preference cache.
        server = new LocalServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void launcherOpensTheGuideOnFirstRun() throws IOException {
        Activity next = launch();
        assertEquals(GuideSetupPasswordActivity.class, next.getClass());
        // On first run, type 1 and id 4 are stored as the current password before the guide shows.
        assertEquals(1, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordType, 0));
        assertEquals(4, PrefsHelper.getInt(AppConstants.appLockCurrentPasswordId, 0));
        show(next, "guide");
    }

    @Test
    public void launcherOpensTheMainScreenOnceSetUp() throws IOException {
        PrefsHelper.putBoolean(AppConstants.initSet, true);
        Activity next = launch();
        assertEquals(MainActivity.class, next.getClass());
        show(next, "main");
    }

    /** Starts the manifest's launcher activity and then the screen it opens. */
    private static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry is expected, so having none or several fails here instead of
        // starting the wrong screen.
        assertEquals(1, launchers.size());
        Activity splash = Robolectric.buildActivity(activityClass(launchers.get(0).activityInfo.name), main).setup().get();
        // Half a second of clock for the splash screen to start its next activity.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(splash).getNextStartedActivity();
        // The screen is built from the intent the splash sent, so its extras reach it as in a real
        // start.
        return Robolectric.buildActivity(activityClass(started.getComponent().getClassName()), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        // A class that cannot be loaded fails the test as an AssertionError instead of a checked
        // exception.
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Prints the screen's texts and saves a picture of it. */
    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        for (TextView text : Screens.find(root, TextView.class)) {
            // Only shown, non-empty texts are listed, each on its own indented line inside
            // brackets.
            if (text.isShown() && text.getText().length() > 0) {
                texts.append("\n  [").append(text.getText()).append("]");
            }
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":" + texts);
        // Sized from the decor view, which setup() has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // An existing folder is kept, and files with the same name are overwritten on every run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
