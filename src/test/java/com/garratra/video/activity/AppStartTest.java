/*
 * Checks the app's start under Robolectric: the manifest's Application subclass runs, so SpUtil
 * works with no explicit init, and the launch screen leads on to the web app screen.
 */
package com.garratra.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.garratra.video.VideoApplication;
import com.garratra.video.start.PhoneStart;

import io.dcloud.WebAppActivity;
import io.dcloud.uniplugin.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartReadiesSpUtil() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VideoApplication);
        // This put would throw if VideoApplication.onCreate had not called SpUtil.init.
        SpUtil.put("pid", "p1");
        assertEquals("p1", SpUtil.getString("pid", ""));
    }

    @Test
    public void webAppScreenOpensWithoutSecondSplash() throws Exception {
        WebAppActivity web = PhoneStart.openWebApp();
        assertTrue(web instanceof CustomWebAppActivity);
        // An empty content root shows that the web app screen sets no layout of its own, so no
        // splash is drawn again after TMActivity's.
        assertEquals(0, ((ViewGroup) web.findViewById(android.R.id.content)).getChildCount());
    }
}
