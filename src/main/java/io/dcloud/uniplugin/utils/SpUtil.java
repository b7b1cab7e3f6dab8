/*
 * A static wrapper over one private SharedPreferences file named "sp". init opens it and every
 * other method reads or writes that same object, so any call made before init throws
 * NullPointerException. Writes use apply, which changes the in-memory values at once and saves
 * them to disk in the background, so a read straight after a put already sees the new value.
 */
package io.dcloud.uniplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, kept in SharedPreferences. init is called once at start, with the
 * app's Context.
 */
public class SpUtil {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static int getInteger(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
