/*
 * Stores single values in SharedPreferences, using the key as both the preference file name and
 * the entry name, so each key lives in its own file. Setters use apply, which updates memory at
 * once and writes to disk in the background. Getters return null, 0 or false when nothing is
 * stored.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.content.Context;

public class SPUtil {

    public static void setStringSP(Activity activity, String key, String value){
        activity.getSharedPreferences(key,Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
    
    public static String getStringSP(Activity activity, String key){
        return activity.getSharedPreferences(key,Context.MODE_PRIVATE).getString(key,null);
    }
    
    public static void setIntSP(Activity activity, String key, int value){
        activity.getSharedPreferences(key,Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getIntSP(Activity activity, String key){
        return activity.getSharedPreferences(key,Context.MODE_PRIVATE).getInt(key,0);
    }

    public static void setBooleanSP(Activity activity, String key, boolean value){
        activity.getSharedPreferences(key,Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanSP(Activity activity, String key){
        return activity.getSharedPreferences(key,Context.MODE_PRIVATE).getBoolean(key,false);
    }

    /**
     * Clears the whole file named by key; when written only through this class, that file holds
     * just this key's entry.
     */
    public static void cleanSPData(Activity activity, String key){
        activity.getSharedPreferences(key,Context.MODE_PRIVATE).edit().clear().apply();
    }
}
