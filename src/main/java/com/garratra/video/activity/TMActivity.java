/*
 * A splash screen that shows a cached background image, then opens CustomWebAppActivity and
 * finishes once attribution has been stored or a timer runs out. If af_status was stored on an
 * earlier run, it launches after two seconds. Otherwise a five-second countdown checks every
 * second for a stored pid, and a StartEvent from AManager can launch it sooner. isStart makes sure
 * only the first of these triggers opens the next screen.
 */
package com.garratra.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.garratra.video.R;
import com.garratra.video.event.StartEvent;
import com.garratra.video.util.ImageUtil;

import io.dcloud.uniplugin.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TMActivity extends Activity {

    /**
     * Created only when af_status is not yet stored; it stays null on the two-second path, hence
     * the null checks.
     */
    private CountDownTimer countDownTimer;
    private final Handler handler = new Handler();
    /**
     * Set once the next screen is opened, so later timer ticks, delayed posts or events do
     * nothing.
     */
    private boolean isStart;
    private void startActDelayed(){
        startAct(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        try{
            FrameLayout layout = findViewById(R.id.parent);
            // If this fails, the layout keeps its default background; getCacheImage itself falls
            // back to the bundled splash image when nothing is cached.
            layout.setBackground(ImageUtil.getCacheImage(this));
        } catch (Exception e){
            Log.e("TMActivity",e.getMessage());
        }

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getColor(R.color.transparent));
        }
        // A stored af_status means attribution arrived on an earlier run, so only a short fixed
        // delay is used.
        if (!TextUtils.isEmpty(SpUtil.getString("af_status", ""))) {
            handler.postDelayed(()->startActDelayed(), 2000);
        } else {
            // A total of 5000 ms with 1000 ms ticks gives about five pid checks before onFinish.
            countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!TextUtils.isEmpty(SpUtil.getString("pid", ""))) {
                        startAct(null);
                    }
                }

                @Override
                public void onFinish() {

                    // When the timer ends, it launches without a pid as long as INTERNET is
                    // granted; otherwise it restarts the countdown.
                    if (ContextCompat.checkSelfPermission(TMActivity.this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                        countDownTimer.start();
                    } else {
                        startAct(null);
                    }

                }
            }.start();
        }
        // Events posted before this registration are not received; the timers cover that gap.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the launch (back) stops the delay and the timer, so nothing opens later.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isStart = false;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startAct(StartEvent startEvent) {
        Log.e("startAct", "" + startEvent);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!isStart) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            Log.e("TiToActivity", "startAct");
            startActivity(new Intent(this, CustomWebAppActivity.class));
            overridePendingTransition(0, 0);
            isStart = true;
            // Unregisters right away so further events do not reach an activity that is finishing.
            EventBus.getDefault().unregister(this);
            finish();
        }
    }
}
