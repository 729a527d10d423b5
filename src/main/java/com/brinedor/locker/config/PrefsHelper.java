package com.brinedor.locker.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.locker.LockerApplication;

/**
 * 偏好设置，存储读取操作工具
 */
public class PrefsHelper {

    /**
     * Opens the "sysconfig" file through the application context, so callers need no Context of
     * their own. This depends on LockerApplication.getAppContext() being available at call time.
     */
    public static SharedPreferences getPrefs() {
        return LockerApplication
                .getAppContext().getSharedPreferences("sysconfig",
                        Context.MODE_PRIVATE);
    }

    /**
     * 获取字符串
     *
     * @param key           键
     * @param default_value 缺省值
     * @return 值
     */
    public static String getString(String key, String default_value) {
        // Returns default_value when the key is absent. If the key holds a value of another type,
        // SharedPreferences throws ClassCastException; the same applies to every getter here.
        return getPrefs().getString(key, default_value);
    }

    /**
     * 保存字符串
     *
     * @param key   键
     * @param value 值
     */
    public static void putString(String key, String value) {
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        // Each put opens its own editor, so consecutive puts are separate disk writes.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * 获取布尔值
     *
     * @param key           键
     * @param default_value 缺省值
     * @return 值
     */
    public static boolean getBoolean(String key, boolean default_value) {
        return getPrefs().getBoolean(key, default_value);
    }

    /**
     * 保存布尔值
     *
     * @param key   键
     * @param value 值
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 获取整型值
     *
     * @param key           键
     * @param default_value 缺省值
     * @return 值
     */
    public static int getInt(String key, int default_value) {
        return getPrefs().getInt(key, default_value);
    }

    /**
     * 保存整型改值
     *
     * @param key   键
     * @param value 值
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取长整型值
     *
     * @param key           键
     * @param default_value 缺省值
     * @return 值
     */
    public static long getLong(String key, long default_value) {
        return getPrefs().getLong(key, default_value);
    }

    /**
     * 保存长整型值
     *
     * @param key   键
     * @param value 值
     */
    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Reads from any named preferences file, not only "sysconfig".
     */
    public static boolean getBooleanFromFile(Context context, String filename,
                                             String key, boolean defaultValue) {
        return context
                .getSharedPreferences(filename, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    /**
     * 获取Sysconfig文件中key所对应的布尔值
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return boolean
     */
    public static boolean getSysconfigBoolean(Context context, String key,
                                              boolean defaultValue) {
        // Same file as getPrefs(), but opened through the given context.
        return getBooleanFromFile(context, "sysconfig", key, defaultValue);
    }
}
