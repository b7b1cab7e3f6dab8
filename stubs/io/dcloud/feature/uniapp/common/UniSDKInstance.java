/*
 * Keeps only the hosting context and turns events into JSON log lines.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the uni-app runtime's instance of a running web app, as a module sees it.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The web app screen. */
    public Context getContext() {
        return context;
    }

    /** Hands an event to the web app's JavaScript; here it is logged. */
    public void fireGlobalEventCallback(String eventName, Object data) {
        Log.i("UniSDKInstance", "global event " + eventName + ": " + JSON.toJSONString(data));
    }
}
