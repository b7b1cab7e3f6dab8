package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution service, which can't be had here. It keeps and logs
 * the events and the user id that it is given; init and start take their arguments and do
 * nothing more.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public final Map<String, Map<String, Object>> events = new HashMap<>();
    public String customerUserId;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * init, start and setDebugLog do nothing here, and logEvent only logs and keeps the event;
     * AppsFlyer sends events to its servers.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void start(Context context, String key, AppsFlyerRequestListener listener) {
    }

    public void setDebugLog(boolean debug) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyerLib", "logEvent " + eventName + " " + eventValues);
        events.put(eventName, eventValues);
    }

    public void setCustomerUserId(String id) {
        Log.i("AppsFlyerLib", "setCustomerUserId " + id);
        customerUserId = id;
    }
}
