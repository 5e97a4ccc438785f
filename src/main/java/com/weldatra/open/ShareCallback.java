/*
 * Single method taking a bitmap and a path. MCApi only stores it and returns it from
 * getmShareCallback.
 */
package com.weldatra.open;

import android.graphics.Bitmap;

public interface ShareCallback {
    void callback(Bitmap bitmap, String path);
}
