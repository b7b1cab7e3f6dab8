package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In, which needs the device's Play services. Its sign-in screen hands
 * back a result intent: with the extras "id" and "idToken" that is a signed-in account; without
 * them (a cancelled screen gives no data) the sign-in failed.
 */
public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The options are ignored here, unlike Google Sign-In, whose client is set up from them.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("idToken") == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken")));
    }
}
