package com.brinedor.applock;

import android.os.Looper;

import com.brinedor.locker.config.AppConstants;
import com.brinedor.locker.config.AppPreferences;
import com.brinedor.locker.config.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme server, served from 127.0.0.1 and named by the ServerHost pref; unknown paths answer 404. */
public final class LocalServer implements AutoCloseable {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Every requested path in order of arrival, in a copy-on-write list so tests can read it while
     * the server's threads add to it.
     */
    public final List<String> hits = new CopyOnWriteArrayList<>();
    /** Paths answered a byte a second: a download that is still running while a test acts. */
    public final Set<String> slow = ConcurrentHashMap.newKeySet();
    /** The bodies of the POST requests, in order. */
    public final List<String> posted = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /**
     * Also starts from what a fresh process knows: installed themes only and an empty list cache
     * (both singletons outlive a test here, the cache still on the previous test's preferences).
     */
    public LocalServer() throws Exception {
        ThemeManager.getInstance().loadThemes();
        // Sets the private static instance field to null, so the next use builds the cache anew on
        // this test's preferences.
        Field cache = AppPreferences.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        // Port 0 lets the system pick a free port, which is read back below for the pref and for
        // url().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            if ("POST".equals(exchange.getRequestMethod())) {
                posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] body = files.get(path);
            // A length of -1 tells HttpServer there is no body, which is how the 404 is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                // Slow paths are written one byte per write with a one-second pause after each, so
                // a 5-byte body takes about 5 s. Other paths are written in one go, and
                // parkNanos(0) returns at once.
                int chunk = slow.contains(path) ? 1 : body.length;
                for (int i = 0; i < body.length; i += chunk) {
                    exchange.getResponseBody().write(body, i, chunk);
                    exchange.getResponseBody().flush();
                    LockSupport.parkNanos(chunk == 1 ? 1_000_000_000L : 0);
                }
            }
            exchange.close();
        });
        server.start();
        PrefsHelper.putString(AppConstants.serverHost, "127.0.0.1:" + server.getAddress().getPort());
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void put(String path, String body) {
        // Stored as the bytes of the platform's default charset; a later put for the same path
        // replaces the earlier one.
        files.put(path, body.getBytes());
    }

    public void put(String path, byte[] body) {
        files.put(path, body);
    }

    /** A theme archive as the server keeps it: wallpaper, icon and config.json in one folder. */
    public static byte[] themeZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Pairs of entry name and content: each even index is a name, and the odd index after
            // it is that entry's text.
            String[] entries = {"wallpaper.jpg", "jpeg", "icon.jpg", "jpeg", "config.json", "{colorbg:'#FF102030',iconUrl:'icon.jpg'}"};
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry("theme/" + entries[i]));
                zip.write(entries[i + 1].getBytes());
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        // Stops at once, without waiting for running exchanges.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds; the answers come on the client's threads. */
    public static void await(BooleanSupplier condition) {
        // Twenty seconds of real time. The clock is not moved here: only queued main-looper work
        // runs, and yield gives the client's threads a turn.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
