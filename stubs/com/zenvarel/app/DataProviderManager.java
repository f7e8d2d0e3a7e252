/*
 * Stand-in for the platform's settings provider: a small working replacement that keeps int and
 * string values in the Context's SharedPreferences.
 */
package com.zenvarel.app;

import android.content.Context;
import android.content.SharedPreferences;

public class DataProviderManager {
    private static final String PREFS_NAME = "dataprovider";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putIntValue(Context context, String name, int value) {
        return getPreferences(context).edit().putInt(name, value).commit();
    }

    public static int getIntValue(Context context, String name, int defValue) {
        return getPreferences(context).getInt(name, defValue);
    }

    public static boolean putStringValue(Context context, String name, String value) {
        return getPreferences(context).edit().putString(name, value).commit();
    }

    public static String getStringValue(Context context, String name, String defValue) {
        return getPreferences(context).getString(name, defValue);
    }
}
