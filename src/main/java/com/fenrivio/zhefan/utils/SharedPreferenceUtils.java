/*
 * Static wrapper over one private preference file, held in a single static field. init must run
 * before any other call, since every accessor reads that field. get chooses a typed getter from
 * the runtime type of the default value, and put chooses a typed setter from the runtime type of
 * the value. A stored value is therefore read back only by passing a default of the same type.
 */
package com.fenrivio.zhefan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    private static final String TAG = SharedPreferenceUtils.class.getSimpleName();
    private static SharedPreferences preferences;

    private SharedPreferenceUtils() {
    }

    public static void init(Context context) {
        preferences = context.getSharedPreferences("zhefan", Context.MODE_PRIVATE);
    }

    /**
     * 根据默认值判断类型 获取值
     */
    public static Object get(String key, Object defaultValue) {
        // A null default, or a type other than these five, returns null without reading the store.
        if (defaultValue instanceof String) {
            return getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            // Float and Long go straight to the preferences because no typed helper exists for
            // them.
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }

    public static int getInt(String key, int defaultInt) {
        return preferences.getInt(key, defaultInt);
    }


    public static boolean getBoolean(String key, boolean defaultBool) {
        return preferences.getBoolean(key, defaultBool);
    }

    public static String getString(String key, String defaultString) {
        return preferences.getString(key, defaultString);
    }

    /**
     * 根据类型 存入不同类型的值
     */
    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = preferences.edit();

        // Any other type is stored as its toString text and must be read back through getString; a
        // null object throws a NullPointerException there.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            //其他类型以 toString 的结果存入
            editor.putString(key, object.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // success result is returned.
        editor.apply();
    }

    /**
     * 移除存储
     */
    public static void remove(String key) {
        // Removal is saved with apply, as in put.
        preferences.edit().remove(key).apply();
    }


    /**
     * 查询是否存储
     */
    public static boolean contains(String key) {
        // True for a stored key whatever its value type.
        return preferences.contains(key);
    }

}
