package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook Login, which needs the Facebook app or its web sign-in. It starts a login
 * screen for REQUEST_CODE with the asked permissions; that screen's result is a login with the
 * extra "accessToken", an error with the extra "error", or else cancelled.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("accessToken") != null) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("accessToken"))));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Starts an intent with the action com.facebook.LOGIN, not Facebook's own login screen,
        // and takes its result from extras.
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
