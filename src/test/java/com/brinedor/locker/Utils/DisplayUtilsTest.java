package com.brinedor.locker.Utils;

import android.os.Looper;

import com.brinedor.locker.config.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

import static com.brinedor.locker.Utils.DisplayUtils.isNewerVersion;
import static com.brinedor.locker.Utils.DisplayUtils.isWithinCacheTime;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DisplayUtils' cache window and version compare. Its package and that of the settings are
 * instrumented so that their System.currentTimeMillis follows the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.brinedor.locker.Utils", "com.brinedor.locker.config"})
public class DisplayUtilsTest {

    @Test
    public void cacheIsFreshJustInsideItsMinutesAndStaleFromThen() {
        PrefsHelper.putLong("LastLoad", ShadowSystem.currentTimeMillis());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMinutes(30).minusMillis(1));
        assertTrue(isWithinCacheTime("LastLoad", 30, null));
        main.idleFor(Duration.ofMillis(1));
        assertFalse(isWithinCacheTime("LastLoad", 30, null));
        main.idleFor(Duration.ofHours(1));
        assertFalse(isWithinCacheTime("LastLoad", 30, null));
    }

    @Test
    public void newerVersionComparesNumbersPartByPart() {
        assertTrue(isNewerVersion("1.2.10", "1.2.9"));
        assertTrue(isNewerVersion("2.0", "1.9.9"));
        assertTrue(isNewerVersion("1.2.1", "1.2"));
        assertFalse(isNewerVersion("1.2.9", "1.2.10"));
        assertFalse(isNewerVersion("1.2.0", "1.2"));
        assertFalse(isNewerVersion("1.2", "1.2"));
        assertFalse(isNewerVersion("", "1.0"));
        assertFalse(isNewerVersion("1.0", ""));
        assertFalse(isNewerVersion(null, "1.0"));
        assertFalse(isNewerVersion("1.1beta", "1.0"));
        assertFalse(isNewerVersion("2.0", "unknown"));
    }
}
