/*
 * Reads and writes one private SharedPreferences file for the whole app. The file is always opened
 * through the application context, so any context passed in reaches the same store.
 */
package tech.talbenor.farmework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用全局的SharedPreferences缓存
 */
public class SPUtil {

    private static final String SP_NAME = "talbenor4pad";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk before the method returns.
        sp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
