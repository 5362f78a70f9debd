/*
 * Reads and writes one private preferences file named dkm_sdk. Writes use apply, so a later read
 * in the same process sees the new value at once while the disk write finishes in the background.
 */
package cc.sylerel.openapi.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME = "dkm_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returning an empty string rather than null lets callers test isEmpty, as
        // getAppDkmDeviceId does.
        return getString(context, key, "");
    }

    /**
     * 按文本返回，无论保存时是哪种类型
     */
    public static String getString(Context context, String key, String defValue) {
        Object value = sp(context).getAll().get(key);
        // For example, a stored int 5 reads as "5" and a stored true as "true"; an absent key
        // gives defValue.
        return value == null ? defValue : String.valueOf(value);
    }

    public static boolean getBoolean(Context context, String key) {
        // Unlike getString this read is typed: a missing key gives false, but a key stored with
        // another type throws ClassCastException.
        return sp(context).getBoolean(key, false);
    }
}
