/*
 * Serves a 4×4 PNG from a local HTTP server and has ImageUtil.downLoad store it in SpUtil under
 * "image" and "imageLen". It then checks that downloading a different image leaves the stored one
 * unchanged, and that TMActivity draws the stored image as its background.
 */
package com.garratra.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.garratra.video.R;
import com.garratra.video.activity.TMActivity;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.uniplugin.utils.SpUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {
    /**
     * The bytes the handler sends. They are reassigned between downloads, so the same URL serves a
     * different image.
     */
    private byte[] served;

    /**
     * A lossless single-colour PNG, so any decoded pixel can be checked against that colour.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs ImageUtil.downLoad and waits for the unnamed thread that it starts. */
    private static void downLoad(String url) throws InterruptedException {
        // downLoad returns before its work ends, so the threads present before and after the call
        // are compared. Unnamed JVM threads are named "Thread-" plus a number, which picks out the
        // new worker. join waits at most 10000 ms, so a hung download ends the wait.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ImageUtil.downLoad(url);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    @Test
    public void cachesTheSplashImageOnceAndTheLaunchScreenShowsIt() throws Exception {
        // Port 0 asks the system for any free port, and getAddress later reports which one it is.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/splash.png", exchange -> {
            exchange.sendResponseHeaders(200, served.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(served);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/splash.png";
            served = png(Color.RED);
            downLoad(url);
            String image = SpUtil.getString("image", "");
            // imageLen holds the byte count of the downloaded body, here the red PNG's length.
            assertEquals(served.length, SpUtil.getInteger("imageLen", -1));
            assertNotEquals("", image);

            served = png(Color.BLUE);
            downLoad(url);
            // The blue PNG comes from the same URL, yet the stored image stays the red one: once
            // an image is stored, downLoad does not replace it.
            assertEquals(image, SpUtil.getString("image", ""));
        } finally {
            server.stop(0);
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ActivityController<TMActivity> launch = Robolectric.buildActivity(TMActivity.class).setup();
        Bitmap shown = ((BitmapDrawable) launch.get().findViewById(R.id.parent).getBackground()).getBitmap();
        launch.destroy();
        // A width of 4 shows the background was decoded from the stored PNG rather than taken from
        // the built-in splash.
        assertEquals(4, shown.getWidth());
        int pixel = shown.getPixel(1, 1);
        // Loose bounds allow for colour conversion while still telling red from blue.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);
    }
}
