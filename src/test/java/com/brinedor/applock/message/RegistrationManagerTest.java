package com.brinedor.applock.message;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.PrefsHelper;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 46: push registration, with the token posted to a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() {
        // Process-wide singletons keep the context of the first test that made them: start afresh.
        ReflectionHelpers.setStaticField(RegistrationManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        GoogleApiAvailability.testAvailable = false;
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void theTokenIsPostedToTheServerThenTheManagerStopsListening() throws Exception {
        final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pushregist/", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8"));
            byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, ok.length);
            exchange.getResponseBody().write(ok);
            exchange.close();
        });
        server.start();
        PrefsHelper.putString(AppConstants.serverHost, "127.0.0.1:" + server.getAddress().getPort());
        GoogleApiAvailability.testAvailable = true;

        RegistrationManager manager = RegistrationManager.getInstance(app);
        manager.start();
        assertTrue(isListening(manager));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);

        String post = posts.poll(20, TimeUnit.SECONDS);
        assertNotNull(post);
        String token = InstanceID.getInstance(app).getToken(app.getString(cm.security.smart.applock.R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertTrue(post, post.startsWith("POST ") && post.contains("deviceToken=" + token) && post.contains("appid=" + app.getPackageName()));
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (isListening(manager) && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
        assertFalse(isListening(manager));
    }

    @Test
    public void withoutPlayServicesNothingIsRegistered() {
        RegistrationManager.getInstance(app).start();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static boolean isListening(RegistrationManager manager) {
        return ReflectionHelpers.getField(manager, "registered");
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
