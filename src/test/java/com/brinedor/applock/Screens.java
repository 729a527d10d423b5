/*
 * Collects the views of a type from a view tree, and waits until a shown one passes a test, so
 * tests act on what is on screen.
 */
package com.brinedor.applock;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** Finds views on a screen as a user sees them. */
public final class Screens {

    /**
     * Depth-first, with the root before its children and children in order, so index 0 is the
     * topmost match. Hidden views are included.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Waits until a shown view of the type matches (online lists show once their answer came). */
    public static <T extends View> T item(View root, Class<T> type, Predicate<T> wanted) {
        List<T> match = new ArrayList<>();
        LocalServer.await(() -> {
            // Each check moves the clock 100 ms, so timed work in the app progresses while the
            // server answers.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            find(root, type).stream().filter(v -> v.isShown() && wanted.test(v)).forEach(match::add);
            return !match.isEmpty();
        });
        return match.get(0);
    }
}
