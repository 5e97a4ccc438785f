/*
 * Keeps one BitmapUtils for the process, made on the first call. Contexts passed on later calls
 * are ignored, and the first one is held statically.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
    private static BitmapUtils bitmapUtils;

    public static synchronized BitmapUtils getBitmapUtils(Context appContext) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);
        }
        return bitmapUtils;
    }
}
