package cn.trinea.android.common.util;

/**
 * Stand-in for a string utility of trinea's Android common library (not served by any registry;
 * its short name is kept, as the caller uses it): a(s) tells whether s is null or empty.
 */
public class c {

    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
