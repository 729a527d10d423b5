package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the attributes of an Answers event (not served by any registry): a plain map.
 */
public class EventAttributes {

    public final Map<String, String> values = new LinkedHashMap<String, String>();

    public EventAttributes put(String key, String value) {
        values.put(key, value);
        return this;
    }
}
