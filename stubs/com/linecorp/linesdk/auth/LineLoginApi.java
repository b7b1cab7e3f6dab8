package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;

/**
 * Stand-in for the LINE SDK's login, which can't be had here. Its login screen is started with
 * the channel id in the extra "channelId"; the result intent carries the access token in the
 * extra "accessToken", and one without it (a cancelled screen gives no data) has no credential.
 */
public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.LOGIN").putExtra("channelId", channelId);
    }

    /**
     * Any result without the token gives a null credential here; the LINE SDK's result also has a
     * response code that tells a cancel from an error.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("accessToken") == null) {
            return new LineLoginResult(null);
        }
        return new LineLoginResult(new LineCredential(new LineAccessToken(data.getStringExtra("accessToken"))));
    }
}
