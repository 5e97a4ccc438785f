/*
 * A plain stand-in for the ad module (an ad service, not rebuilt here): it keeps and logs what
 * the SDK hands it.
 */
package com.vellalia.ad;

import android.app.Activity;
import android.util.Log;

public class MobAd {
    public String adUrl;
    public String cid;
    public String versionName;

    public void init(Activity activity, String adUrl, String cid, String versionName) {
        this.adUrl = adUrl;
        this.cid = cid;
        this.versionName = versionName;
        Log.i("MobAd", "init " + adUrl + " cid=" + cid + " version=" + versionName);
    }

    public void setMobAdSdk(Object sdk, Object listener) {
        Log.i("MobAd", "setMobAdSdk");
    }
}
