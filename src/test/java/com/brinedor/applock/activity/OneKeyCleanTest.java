/*
 * Tests one-key clean on AppCleanMemoryActivity and on CleanMemoryView, with memory and processes
 * set on the shadowed ActivityManager. Setup forces the view's pre-Lollipop path so it reads
 * processes from ActivityManager, and starts a local server for the ad requests; teardown puts
 * both back. The activity's memory percent and, with memory unchanged after its clean, its "best"
 * text are checked. The view is then hosted in a plain activity, its clean kills the foreign
 * process, and raising the free memory makes it show the amount freed.
 */
package com.brinedor.applock.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinedor.applock.LocalServer;
import com.brinedor.applock.views.CleanMemoryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cm.security.smart.applock.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-key clean, on AppCleanMemoryActivity's memory widget and on CleanMemoryView. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyCleanTest {

    /**
     * Memory in these tests is given in megabytes and converted to bytes with this factor.
     */
    private static final long MB = 1024L * 1024L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private LocalServer server;

    @Before
    public void readRunningAppsFromActivityManagerAndServeLocally() throws Exception {
        // At SDK 21+ the view reads /proc, which here is the test machine's, not Android's.
        ReflectionHelpers.setStaticField(CleanMemoryView.class, "isLollipop", false);
        // The ad managers' requests go to a local server that has nothing to serve.
        server = new LocalServer();
    }

    @After
    public void restore() {
        // The flag is a static field and outlives the test, so it is set back to true after every
        // test.
        ReflectionHelpers.setStaticField(CleanMemoryView.class, "isLollipop", true);
        server.close();
    }

    @Test
    public void cleanShowsTheFreedAmountAndTheResultText() {
        // 1024 MB free out of 4096 MB is 3072 MB used, which the screen shows as "75%".
        memory(4096, 1024);
        ActivityController<AppCleanMemoryActivity> clean = Robolectric.buildActivity(AppCleanMemoryActivity.class).setup();
        View screen = clean.get().getWindow().getDecorView();
        assertEquals("75%", text(screen, R.id.txt_percent));
        // The clean runs in the background, so the test waits for the success tip.
        waitUntil(() -> screen.findViewById(R.id.rel_tip_success).getVisibility() == View.VISIBLE);
        // The memory the host reports did not change, so the "best" text replaces a number.
        assertEquals(app.getString(R.string.acceleration_best), text(screen, R.id.txt_clen_num));
        // Destroys the activity before the view test, so its own background work ends first.
        clean.destroy();

        // One foreign process and the app's own; the view counts "1", leaving its own package out.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.game"), process(app.getPackageName())));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CleanMemoryView view = new CleanMemoryView(host);
        host.setContentView(view);
        // The same 75 % usage, shown in the view as a number without the percent sign.
        assertEquals("75", text(view, R.id.rnt_process_count_text));
        waitUntil(() -> "1".equals(text(view, R.id.tv_appsCount)));

        view.findViewById(R.id.btn_savePower).performClick();
        // getBackgroundPackage holds the last package passed to killBackgroundProcesses, so this
        // waits until the kill is done.
        waitUntil(() -> "com.example.game".equals(shadowOf(am).getBackgroundPackage()));
        // Free memory rises from 1024 to 1174 MB, a gain of 150 MB, which the view shows once its
        // release finishes.
        memory(4096, 1174);
        waitUntil(() -> view.findViewById(R.id.rl_release_complete_rocket).getVisibility() == View.VISIBLE);
        assertEquals("150MB", text(view, R.id.tv_real_release_size));
    }

    /**
     * Replaces the reported memory; both arguments are megabytes.
     */
    private void memory(long totalMb, long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMb * MB;
        info.availMem = availMb * MB;
        shadowOf(am).setMemoryInfo(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        return new ActivityManager.RunningAppProcessInfo(name, 0, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds, for at most 20 s of background work. */
    private void waitUntil(BooleanSupplier condition) {
        // The deadline is 20 s of wall-clock time, while each pass advances the main looper by 100
        // ms of simulated time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more after the loop, so a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
