/*
 * Static helpers that send named analytics events through Answers, optionally with string
 * attributes; every Throwable is caught, so a logging failure never reaches the caller.
 */
package com.brinedor.locker.Utils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.EventAttributes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventLogger {
    public static void logEvent(String eventName){
        try {
            Answers.getInstance().logEvent(eventName);
        }catch (Throwable e){

        }
    }
    public static void logEventWithAttributes(String eventName, Map<String, String> map){
        try {
            // A null or empty map sends nothing, not even the bare event name.
            if(map==null || map.size()==0){
                return;
            }
            EventAttributes event = new EventAttributes();
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                // Keys are cast to String and values converted with toString. A null value throws,
                // and the catch drops the whole event.
                event.put((String) key, entry.getValue().toString());
            }
            Answers.getInstance().logEvent(eventName,event);
        }catch (Throwable e){

        }

    }
}
