package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the support library's MultiDexApplication (not served as a jar by any registry
 * reached here). Loading secondary dex files has no meaning on a JVM host, so it is a plain
 * Application.
 */
public class MultiDexApplication extends Application {
}
