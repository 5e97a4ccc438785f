/*
 * A plain stand-in for the QQ SDK's Tencent, which no registry serves: shareToQQ hands the image
 * file to the QQ app (com.tencent.mobileqq) by an ACTION_SEND intent.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        File image = new File(String.valueOf(params.getString("imageLocalUrl")));
        if (!image.isFile()) {
            listener.onError(new UiError(-6, "no image", image.getPath()));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)).putExtra("app_id", appId);
        try {
            activity.startActivity(intent);
            listener.onComplete(params);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
