package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the uni-app runtime's host screen, which runs the web app. It shows the splash
 * that onCreateSplash gives, if any, and hands its results and lifecycle on to the modules
 * attached to it.
 */
public class WebAppActivity extends Activity {
    public final List<UniModule> modules = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object splash = onCreateSplash(this);
        if (splash instanceof View) {
            setContentView((View) splash);
        }
    }

    /** The runtime's own splash screen. */
    public Object onCreateSplash(Context context) {
        return new View(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (UniModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (UniModule module : modules) {
            module.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (UniModule module : modules) {
            module.onActivityPause();
        }
    }
}
