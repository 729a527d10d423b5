/*
 * Builds MyTestActivity, finds its button by position in the layout and clicks it; performClick
 * returns true only when a click handler ran, and the activity is finishing afterwards.
 */
package com.brinedor.locker.activity;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The test screen's button (android:onClick="doBack") closes it. */
@RunWith(RobolectricTestRunner.class)
public class MyTestActivityTest {

    @Test
    public void backButtonFinishes() {
        MyTestActivity activity = Robolectric.buildActivity(MyTestActivity.class).setup().get();
        // The content frame's first child is the inflated layout root, and the button is that
        // root's first child, so this depends on the layout's view order.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        View button = root.getChildAt(0);
        assertFalse(activity.isFinishing());
        assertTrue(button.performClick());
        assertTrue(activity.isFinishing());
    }
}
