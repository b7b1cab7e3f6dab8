/*
 * Runs once per process before any activity starts: SpUtil.init must come first, since every
 * SpUtil call uses a store that stays null until init runs.
 */
package com.garratra.video;

import android.app.Application;

import com.garratra.video.aa.AManager;

import io.dcloud.uniplugin.utils.SpUtil;

/**
 * Readies SpUtil, then starts attribution.
 */
public class VideoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SpUtil.init(this);
        AManager.getInstance().start(this);
    }
}
