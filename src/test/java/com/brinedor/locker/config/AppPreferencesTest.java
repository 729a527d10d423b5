package com.brinedor.locker.config;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The JSON cache's expiry. Instrumented as DisplayUtilsTest, so the cache's clock follows the looper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.brinedor.locker.Utils", "com.brinedor.locker.config"})
public class AppPreferencesTest {

    @Test
    public void jsonIsServedUntilItsSecondsRunOutOrItIsRemoved() throws Exception {
        AppPreferences cache = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        assertNull(cache.getJson("themes"));

        cache.putJson("themes", new JSONObject("{\"count\":3}"), 60);
        main.idleFor(Duration.ofSeconds(60).minusMillis(1));
        assertEquals(3, cache.getJson("themes").getInt("count"));
        main.idleFor(Duration.ofMillis(1));
        assertNull(cache.getJson("themes"));

        cache.putJson("themes", new JSONObject("{\"count\":4}"), 60);
        assertEquals(4, cache.getJson("themes").getInt("count"));
        cache.remove("themes");
        assertNull(cache.getJson("themes"));
    }
}
