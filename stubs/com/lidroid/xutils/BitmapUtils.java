/*
 * A replacement for xUtils 2's BitmapUtils, which no registry serves: the SDK only creates it.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
    public BitmapUtils(Context context) {
    }
}
