/*
 * Each test calls login for one sign-in type with a callback that collects what JS would receive,
 * answers the screen started for a result, and compares the JSON that comes back. A success gives
 * code 0 and a token: Google, Facebook and Twitter tokens carry the provider id and a colon in
 * front, while Line's is the bare access token. A failure gives code -1, except a cancelled Google
 * sign-in, whose msg begins with 12501.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garratra.video.start.PhoneStart;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthCredential;

import io.dcloud.WebAppActivity;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import uni.dcloud.io.uniplugin_module.R;

/** Each sign-in type's success, with its failures beside it. */
@RunWith(RobolectricTestRunner.class)
public class AppLgModuleTest {
    private WebAppActivity web;
    private AppLgModule module;
    /**
     * Every callback value in call order. Tests read them by index: the success first, then the
     * failure.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void attach() throws Exception {
        web = PhoneStart.openWebApp();
        module = (AppLgModule) PhoneStart.attachModules(web).get("AppLgModule");
    }

    /** Calls login and returns the screen that it starts for a result. */
    private ShadowActivity.IntentForResult login(String type) {
        module.login(type, UniJSCallback.of(results::add));
        // Null when login started no screen for a result, as with Twitter and unknown types.
        return shadowOf(web).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        // Routed through web, so the module gets it as the screen's result.
        shadowOf(web).receiveResult(screen.intent, resultCode, data);
    }

    @Test
    public void google() {
        ShadowActivity.IntentForResult screen = login("google");
        // Google sign-in uses request code 1001 and answers with the extras id and idToken.
        assertEquals(1001, screen.requestCode);
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("idToken", "gid"));
        assertEquals("{\"code\":0,\"token\":\"google.com:gid\"}", results.get(0));

        answer(login("google"), Activity.RESULT_CANCELED, null);
        // A cancelled Google sign-in is checked only by the start of its msg.
        assertTrue(((String) results.get(1)).startsWith("{\"msg\":\"12501"));
    }

    @Test
    public void facebook() {
        ShadowActivity.IntentForResult screen = login("facebook");
        // Facebook sign-in asks only for public_profile.
        assertEquals(Collections.singletonList("public_profile"), screen.intent.getStringArrayListExtra("permissions"));
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("accessToken", "fbt"));
        assertEquals("{\"code\":0,\"token\":\"facebook.com:fbt\"}", results.get(0));

        // An OK result that carries an error extra still fails, with the error as msg.
        answer(login("facebook"), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("{\"msg\":\"denied\",\"code\":-1}", results.get(1));
    }

    @Test
    public void twitter() {
        // With no pending sign-in, Twitter opens no screen and calls back with a failure before
        // login returns.
        login("twitter");
        assertEquals("{\"msg\":\"Task get failed\",\"code\":-1}", results.get(0));

        // A pending credential lets Twitter succeed. The finally block clears it, so later tests
        // start with none.
        FirebaseAuth.getInstance().setPendingSignIn(new OAuthCredential("twitter.com", "tt", "ts"));
        try {
            login("twitter");
        } finally {
            FirebaseAuth.getInstance().setPendingSignIn(null);
        }
        assertEquals("{\"code\":0,\"token\":\"twitter.com:tt\"}", results.get(1));
    }

    @Test
    public void line() {
        ShadowActivity.IntentForResult screen = login("line");
        // Line uses request code 100 and passes R.string.line_id as channelId.
        assertEquals(100, screen.requestCode);
        assertEquals(web.getString(R.string.line_id), screen.intent.getStringExtra("channelId"));
        answer(screen, Activity.RESULT_OK, new Intent().putExtra("accessToken", "lt"));
        assertEquals("{\"code\":0,\"token\":\"lt\"}", results.get(0));

        answer(login("line"), Activity.RESULT_CANCELED, null);
        // A cancelled Line result gives msg "Result is null".
        assertEquals("{\"msg\":\"Result is null\",\"code\":-1}", results.get(1));
    }

    @Test
    public void unknownTypeStartsNothingAndCallsNothingBack() {
        // An unknown type starts nothing and never calls back.
        assertNull(login("weibo"));
        assertTrue(results.isEmpty());
    }
}
