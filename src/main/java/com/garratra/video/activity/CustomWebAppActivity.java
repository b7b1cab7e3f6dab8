/*
 * A web-app activity that TMActivity opens after its splash; onCreateSplash returns null instead
 * of a splash object.
 */
package com.garratra.video.activity;

import android.content.Context;
import android.os.Bundle;

import io.dcloud.WebAppActivity;

public class CustomWebAppActivity extends WebAppActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object onCreateSplash(Context context) {
        return null;
    }
}
