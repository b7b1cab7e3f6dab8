/*
 * Caches one splash image in SpUtil as Base64 text. downLoad fetches an image on a background
 * thread, re-encodes it with bitmapToBase64, and stores it under "image" together with its content
 * length under "imageLen". getCacheImage decodes the stored text back into a Drawable for the
 * splash screen, or returns the bundled splash1 drawable when nothing is stored.
 */
package com.garratra.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.garratra.video.R;

import io.dcloud.uniplugin.utils.SpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    /**
     * Re-encodes as JPEG at quality 100, then Base64 with DEFAULT flags; a null bitmap or an
     * IOException gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream a second time has no effect, so this repeat after
            // the close above is harmless.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns at once; the fetch runs on a new thread, failures are only logged, and the image is
     * ready only on a later getCacheImage call.
     */
    public static void downLoad(String urlPath){
        Thread thread = new Thread(()->{
            try {
                URL url = new URL(urlPath);
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // getContentLength is -1 when the server sends no length.
                    int len = connection.getContentLength();
                    // Same content length as the cached image: skip the download
                    if(SpUtil.getInteger("imageLen", -1) == len){
                        connection.disconnect();
                        Log.e("disconnect", "disconnect==" + len);
                        return;
                    }
                    // The length is saved before the body is read, so the cache check on the next
                    // call uses this length.
                    SpUtil.put("imageLen", len);
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for undecodable data; storing null removes the cached
                    // image.
                    String base64 = bitmapToBase64(BitmapFactory.decodeStream(input));
                    Log.e("image", "" + base64);
                    SpUtil.put("image", base64);
                    input.close();
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("Exception",e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    public static Drawable getCacheImage(Context context){
        String base64 = SpUtil.getString("image", "");
        // An absent or empty entry falls back to the bundled splash1 drawable.
        if(TextUtils.isEmpty(base64)){
            return context.getDrawable(R.drawable.splash1);
        } else{
            // Uses the same DEFAULT flags as the encoder in bitmapToBase64.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
    }
}
