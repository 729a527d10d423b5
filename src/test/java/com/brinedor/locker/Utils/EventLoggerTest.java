/*
 * Calls EventLogger and reads what reached the Answers singleton, whose loggedEvents and
 * loggedAttributes lists record each call in order. Because the singleton lives for the whole
 * process, both lists are cleared before each check and again after each test.
 */
package com.brinedor.locker.Utils;

import com.crashlytics.android.answers.Answers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** What EventLogger hands to the analytics stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    private final Answers answers = Answers.getInstance();

    @After
    public void tearDown() {
        // Clearing here keeps one test's events from showing up in the next test's lists.
        answers.loggedEvents.clear();
        answers.loggedAttributes.clear();
    }

    @Test
    public void eventsReachTheAnalyticsKitWithTheirAttributes() {
        answers.loggedEvents.clear();
        answers.loggedAttributes.clear();
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("value", "click");
        EventLogger.logEventWithAttributes("online_notification_open_url", attributes);
        EventLogger.logEvent("ClickTheme");

        assertEquals(Arrays.asList("online_notification_open_url", "ClickTheme"), answers.loggedEvents);
        // The map given with the first event arrives unchanged as the values of the first recorded
        // attributes entry.
        assertEquals(attributes, answers.loggedAttributes.get(0).values);
        // An event logged without attributes still adds a null entry, so the two lists stay
        // aligned by index.
        assertNull(answers.loggedAttributes.get(1));
    }

    @Test
    public void anEventWithoutAttributesOrWithANullValueIsDropped() {
        answers.loggedEvents.clear();
        // An empty map and a map holding a null value each drop the whole event, not just the
        // attribute, so nothing is logged.
        EventLogger.logEventWithAttributes("empty", new HashMap<String, String>());
        EventLogger.logEventWithAttributes("nullValue", Collections.singletonMap("value", (String) null));
        assertEquals(0, answers.loggedEvents.size());
    }
}
