/*
 * Checks that LocationManager.loadCachedLocation turns the JSON cached under
 * cacheLocationSuccessTag into a CLLocation while the entry is live, and gives null once it has
 * expired.
 */
package com.brinedor.locker.location;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cached location read back as a CLLocation. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

    @Test
    public void aCachedLocationIsReadUntilItExpires() throws Exception {
        AppPreferences cache = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // As in a fresh process: the class takes this cache (its static field outlives a test here).
        ReflectionHelpers.setStaticField(LocationManager.class, "preferences", cache);
        // The last argument is the entry's lifetime; 600 keeps it readable for the read that
        // follows.
        cache.putJson(AppConstants.cacheLocationSuccessTag,
                new JSONObject("{\"latitude\":48.85,\"longitude\":2.35,\"country\":\"France\",\"city\":\"Paris\"}"), 600);
        CLLocation location = LocationManager.loadCachedLocation();
        assertEquals(48.85, location.latitude, 1e-9);
        assertEquals(2.35, location.longitude, 1e-9);
        assertEquals("France", location.country);
        assertEquals("Paris", location.city);
        // district is absent from the JSON and is expected as an empty string, not null.
        assertEquals("", location.district);

        // A lifetime of 0 leaves the entry already expired, so the read gives null even though a
        // city is present.
        cache.putJson(AppConstants.cacheLocationSuccessTag, new JSONObject("{\"city\":\"Paris\"}"), 0);
        assertNull(LocationManager.loadCachedLocation());
    }
}
