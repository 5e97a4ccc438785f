package com.vellalia.sdk;

import android.app.Activity;
import android.content.Context;

public class SPUtil {

    public static void setStringSP(Activity mActivity, String key, String value){
        mActivity.getSharedPreferences(key,Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
    
    public static String getStringSP(Activity mActivity, String key){
        return mActivity.getSharedPreferences(key,Context.MODE_PRIVATE).getString(key,null);
    }
    
    public static void setIntSP(Activity mActivity, String key, int value){
        mActivity.getSharedPreferences(key,Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getIntSP(Activity mActivity, String key){
        return mActivity.getSharedPreferences(key,Context.MODE_PRIVATE).getInt(key,0);
    }

    public static void setBooleanSP(Activity mActivity, String key, boolean value){
        mActivity.getSharedPreferences(key,Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanSP(Activity mActivity, String key){
        return mActivity.getSharedPreferences(key,Context.MODE_PRIVATE).getBoolean(key,false);
    }

    public static void cleanSPData(Activity mActivity, String key){
        mActivity.getSharedPreferences(key,Context.MODE_PRIVATE).edit().clear().apply();
    }
}
