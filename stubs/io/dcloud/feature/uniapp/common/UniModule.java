/*
 * Attach points both instance fields at one new instance, registers the module with the screen,
 * then calls onActivityCreate.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.WebAppActivity;

/**
 * Stand-in for the uni-app runtime's module base: the runtime attaches a module to the web app
 * screen, then calls its @UniJSMethod methods for the JavaScript and its lifecycle for the screen.
 */
public class UniModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;

    /** Attaches this module to the screen that hosts the web app. */
    public void attach(WebAppActivity activity) {
        mUniSDKInstance = mWXSDKInstance = new UniSDKInstance(activity);
        activity.modules.add(this);
        onActivityCreate();
    }

    public void onActivityCreate() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }
}
