/*
 * Runs RegistrationManager.start end to end. With GoogleApiAvailability.testAvailable set, start
 * sets the manager's private registered flag and starts RegistrationIntentService. The runner only
 * records that start, so the test builds and runs the service itself. The service posts the
 * instance token and package name to a LocalServer. Afterwards the manager stops listening and the
 * sentTokenToServer preference is true. setUp clears the manager and LocalBroadcastManager
 * singletons, and tearDown resets availability and closes the server, so the tests do not depend
 * on their order.
 */
package com.brinedor.applock.message;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brinedor.applock.LocalServer;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, with the token posted to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() {
        // Process-wide singletons keep the context of the first test that made them: start afresh.
        ReflectionHelpers.setStaticField(RegistrationManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        // testAvailable is static and would leak into withoutPlayServicesNothingIsRegistered,
        // which relies on it being false.
        GoogleApiAvailability.testAvailable = false;
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void theTokenIsPostedToTheServerThenTheManagerStopsListening() throws Exception {
        server = new LocalServer();
        server.put("/pushregist/", "ok");
        GoogleApiAvailability.testAvailable = true;

        RegistrationManager manager = RegistrationManager.getInstance(app);
        manager.start();
        assertTrue(isListening(manager));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) delivers the recorded intent. The post and the unregistering are
        // awaited below rather than assumed done when it returns.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);

        LocalServer.await(() -> !server.posted.isEmpty());
        // The body is decoded with URLDecoder before the token and package name are matched in it.
        String post = URLDecoder.decode(server.posted.get(0), "UTF-8");
        // Asks InstanceID for a token with the same sender id and scope, so the value can be
        // compared with what was posted.
        String token = InstanceID.getInstance(app).getToken(app.getString(cm.security.smart.applock.R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertTrue(server.hits.contains("/pushregist/"));
        assertTrue(post, post.contains("deviceToken=" + token) && post.contains("appid=" + app.getPackageName()));
        // Listening stops only after the upload, so it is awaited instead of checked at once.
        LocalServer.await(() -> !isListening(manager));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        assertFalse(isListening(manager));
    }

    @Test
    public void withoutPlayServicesNothingIsRegistered() {
        RegistrationManager.getInstance(app).start();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static boolean isListening(RegistrationManager manager) {
        // Reads the manager's private registered field by reflection.
        return ReflectionHelpers.getField(manager, "registered");
    }
}
