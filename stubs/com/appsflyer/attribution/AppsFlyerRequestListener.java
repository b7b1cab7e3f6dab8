package com.appsflyer.attribution;

/**
 * Stand-in for AppsFlyer's listener of the launch request.
 */
public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
