/*
 * Drives TMActivity on Robolectric's paused main looper and moves its clock forward to see when
 * the activity starts CustomWebAppActivity. The cases covered are: 5000 ms when nothing is known,
 * 2000 ms with af_status stored, the first check after a pid appears, at once on a StartEvent, and
 * never after back or without INTERNET.
 */
package com.garratra.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.garratra.video.R;
import com.garratra.video.event.StartEvent;

import io.dcloud.uniplugin.utils.SpUtil;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launch screen's ways to open the web app screen, and to stay. */
@RunWith(RobolectricTestRunner.class)
public class TMActivityTest {
    private ActivityController<TMActivity> controller;

    /**
     * TMActivity sees whatever permissions the shadow application grants, so passing false leaves
     * INTERNET ungranted for the test that expects the activity to wait.
     */
    private TMActivity launch(boolean internet) {
        if (internet) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        }
        // setup runs create, start, postCreate, resume and visible, so any delayed work the
        // activity posts is already queued when this returns.
        controller = Robolectric.buildActivity(TMActivity.class).setup();
        return controller.get();
    }

    private static void runFor(long ms) {
        // idleFor moves the paused looper's clock forward and runs every message that falls due,
        // so delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Intent opened(TMActivity activity) {
        // Pops the recorded start, so a second call returns the following start, or null if there
        // is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the clock for ms: nothing opens before its last 100 ms, the web app screen at its end. */
    private static void assertOpensAfter(TMActivity activity, long ms) {
        // With ms = 5000, this runs 4900 ms and expects nothing, then runs 100 ms more and expects
        // the start, which pins the timer to that last window.
        runFor(ms - 100);
        assertNull(opened(activity));
        runFor(100);
        assertEquals(CustomWebAppActivity.class.getName(), opened(activity).getComponent().getClassName());
    }

    @After
    public void destroy() {
        // Skipped for activities that a test has already destroyed itself.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    @Test
    public void showsSplash1AndOpensAtFiveSecondsWithNoAttribution() {
        TMActivity activity = launch(true);
        Bitmap splash = ((BitmapDrawable) activity.findViewById(R.id.parent).getBackground()).getBitmap();
        // The expected colour is the built-in splash's, because this test stores no downloaded
        // image.
        assertEquals(Color.rgb(0x1e, 0x3a, 0x5f), splash.getPixel(0, 0));
        assertOpensAfter(activity, 5000);
        // TMActivity finishes itself once it has started the web app screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensAtTwoSecondsWhenAfStatusIsStored() {
        SpUtil.put("af_status", "Organic");
        TMActivity activity = launch(true);
        assertOpensAfter(activity, 2000);
    }

    @Test
    public void opensAtTheFirstTickThatFindsAPid() {
        TMActivity activity = launch(true);
        // No pid is stored by 1500 ms. The check due 500 ms later, at 2000 ms, finds the pid and
        // opens the screen.
        runFor(1500);
        SpUtil.put("pid", "p7");
        assertOpensAfter(activity, 500);
    }

    @Test
    public void opensOnceAtAStartEvent() {
        TMActivity activity = launch(true);
        // The start is checked straight after post, with no idling, so the event reaches the
        // activity before post returns.
        EventBus.getDefault().post(new StartEvent(1L, "onConversionDataSuccess"));
        assertEquals(CustomWebAppActivity.class.getName(), opened(activity).getComponent().getClassName());
        // A second event, plus 6000 ms that passes every timer, must open nothing more: the screen
        // opens only once.
        EventBus.getDefault().post(new StartEvent(2L, "onConversionDataFail"));
        runFor(6000);
        assertNull(opened(activity));
    }

    @Test
    public void opensNothingOnceLeftWithBack() {
        // The loop covers both timers, once with an empty af_status and once with one stored.
        for (String afStatus : new String[] {"", "Organic"}) {
            SpUtil.put("af_status", afStatus);
            TMActivity activity = launch(true);
            activity.onBackPressed();
            // After back and a full teardown, running 6000 ms past both timers must record no
            // start.
            controller.pause().stop().destroy();
            runFor(6000);
            assertNull(opened(activity));
        }
    }

    @Test
    public void staysWhileInternetIsNotGranted() {
        TMActivity activity = launch(false);
        // Even a StartEvent opens nothing without INTERNET, and 20000 ms passes every timer.
        EventBus.getDefault().post(new StartEvent(1L, "onConversionDataSuccess"));
        runFor(20000);
        assertNull(opened(activity));
        assertFalse(activity.isFinishing());
    }
}
