package com.weldatra.paysdk.activity;

import android.app.Activity;

/**
 * Looks resources up by name, so that the SDK's screens run inside any game's package.
 */
public class MCBaseActivity extends Activity {

    protected int getLayout(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    protected int getId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
