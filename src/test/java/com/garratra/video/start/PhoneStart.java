/*
 * main packs the command-line words into a system property and runs the one test through JUnit, so
 * run works inside Robolectric's sandbox and reads the words back from there. openWebApp is shared
 * with other tests that need the same web app screen. attachModules and jsCall then take the
 * uni-app runtime's part, and each JS call ends only when main-thread work and any screens it
 * opened are done.
 */
package com.garratra.video.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.WebAppActivity;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start: runs it under Robolectric as a phone does, printing each step, then plays the
 * uni-app runtime's part: it attaches the modules that assets/dcloud_uniplugins.json registers to
 * the web app screen and runs the JavaScript calls given on the command line, each as
 * "Module method args...", separated by ";".
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    public static void main(String[] args) {
        // The words are joined with the separator U+001F, so a word can keep its spaces.
        // Robolectric loads test classes in its own class loader, so a static field set here would
        // not be seen by run, but a system property is.
        System.setProperty("start.calls", String.join("\u001f", args));
        System.setProperty("robolectric.logging", "stdout");
        Result result = JUnitCore.runClasses(PhoneStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed, so scripts can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        WebAppActivity web = openWebApp();
        Map<String, UniModule> modules = attachModules(web);
        String calls = System.getProperty("start.calls", "");
        List<String> call = new ArrayList<>();
        for (String arg : (calls + "\u001f;").split("\u001f")) {
            if (!arg.equals(";")) {
                call.add(arg);
            } else if (!call.isEmpty() && !call.get(0).isEmpty()) {
                jsCall(web, modules.get(call.get(0)), call.get(1), call.subList(2, call.size()));
                call.clear();
            }
        }
    }

    static void say(String step) {
        System.out.println("[start] " + step);
    }

    /** From the app's start to its web app screen, as a phone runs them. */
    public static WebAppActivity openWebApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        say("Application from the manifest: " + app.getClass().getName());
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        say("INTERNET granted, as installing does");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        say("launcher activity started: " + launcher.getClass().getName());
        ShadowActivity.IntentForResult started;
        long ms = 0;
        // Polls the paused looper in 100 ms steps until the launcher starts another activity,
        // stopping after 60000 ms of clock; if nothing starts, started stays null and the next
        // line throws.
        while ((started = shadowOf(launcher).getNextStartedActivityForResult()) == null && ms < 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ms += 100;
        }
        Intent next = started.intent;
        shadowOf(launcher).getNextStartedActivity(); // Robolectric records each start twice
        say("after " + ms + " ms it opened " + next.getComponent().getClassName()
                + (launcher.isFinishing() ? " and finished" : ""));
        // Builds the started activity from the same intent. The cast throws ClassCastException if
        // it is not a WebAppActivity.
        WebAppActivity web = (WebAppActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
        say("web app screen started: " + web.getClass().getName());
        return web;
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component, so an intent without one gives
        // NullPointerException.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** The runtime's part: each module that dcloud_uniplugins.json registers, by its name. */
    public static Map<String, UniModule> attachModules(WebAppActivity web) throws Exception {
        Map<String, UniModule> modules = new LinkedHashMap<>();
        // Only entries of type "module" are created, through their public no-argument constructor,
        // and attached to this screen. The LinkedHashMap keeps file order, and a repeated name
        // keeps the later module.
        try (InputStream in = web.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject root = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (JSONObject group : root.getJSONArray("nativePlugins").toJavaList(JSONObject.class)) {
                for (JSONObject plugin : group.getJSONArray("plugins").toJavaList(JSONObject.class)) {
                    if ("module".equals(plugin.getString("type"))) {
                        UniModule module = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
                        module.attach(web);
                        modules.put(plugin.getString("name"), module);
                        say("module " + plugin.getString("name") + " registered: " + plugin.getString("class"));
                    }
                }
            }
        }
        return modules;
    }

    /** Calls a module's @UniJSMethod as the JavaScript would, then lets the screen run. */
    static void jsCall(WebAppActivity web, UniModule module, String name, List<String> args) throws Exception {
        // The first public method with this name and @UniJSMethod is taken. Overloads are not told
        // apart, and getMethods has no fixed order.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                List<Object> values = new ArrayList<>();
                int next = 0;
                // Each UniJSCallback parameter gets a callback that prints what it receives, a
                // String as is and anything else as JSON. Every other parameter takes the next
                // word, or null once the words run out. For example, pay(String, UniJSCallback)
                // with the word coins_100 gets ("coins_100", callback). A parameter that is not a
                // String makes invoke throw IllegalArgumentException.
                for (Class<?> type : method.getParameterTypes()) {
                    if (type == UniJSCallback.class) {
                        values.add(UniJSCallback.of(data -> say("callback gets " + (data instanceof String ? data : JSON.toJSONString(data)))));
                    } else {
                        values.add(next < args.size() ? args.get(next++) : null);
                    }
                }
                say("JS calls " + module.getClass().getSimpleName() + "." + name + Arrays.toString(args.toArray()));
                Object result = method.invoke(module, values.toArray());
                if (method.getReturnType() != void.class) {
                    say("returns " + result);
                }
                // Runs posted main-thread work, so callbacks that arrive later still print before
                // the screens are checked.
                shadowOf(Looper.getMainLooper()).idle();
                ShadowActivity.IntentForResult screen;
                // Each activity the module started for a result is answered as cancelled, so
                // sign-in and similar flows end instead of waiting. Starts made while answering
                // are answered too.
                while ((screen = shadowOf(web).getNextStartedActivityForResult()) != null) {
                    say("screen " + screen.intent.getAction() + " (request " + screen.requestCode + ") ends as cancelled");
                    shadowOf(web).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
                }
                return;
            }
        }
        // Reached only when no public annotated method has this name; nothing is invoked.
        say("no JS method " + name);
    }
}
