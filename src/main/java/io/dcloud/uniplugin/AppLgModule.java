/*
 * Runs social sign-in for the JavaScript side and reports one JSON result through the callback
 * stored by login. Google, Facebook and Twitter end in a Firebase credential sign-in. That
 * sign-in's completion fetches a refreshed Firebase ID token, which is sent as code 0. Line skips
 * Firebase and returns its own access token. Google and Line results come back through
 * onActivityResult, and so does Facebook's via its callback manager, so login must run first to
 * build the clients and store the callback. Every failure path that reaches a callback sends code
 * -1 with a message.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthCredential;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Arrays;
import java.util.HashMap;

import uni.dcloud.io.uniplugin_module.R;

public class AppLgModule extends UniModule {
    private final String TAG = "LoginModule";
    private String mGoogleSCId = "";
    /**
     * Created lazily by login and reused by every later sign-in step.
     */
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager fbCallbackManager;
    /**
     * Replaced on each login call, so a result from an earlier attempt that is still running goes
     * to the most recent callback.
     */
    private UniJSCallback callback;
    /**
     * Request code that tells the Line activity result apart from Google's 1001 in
     * onActivityResult.
     */
    private final int LINE_CODE = 100;

    /**
     * Runs as the Firebase sign-in completion listener bound to the activity; on success it
     * continues to the ID-token step, which sends the final result.
     */
    private void handleFacebookAuthComplete(String token, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "firebaseAuthWithFacebook onComplete");
            firebaseGetAuthIdToken();
        } else {
            //登录失败
            loginFailed("Login failed");
        }
    }

    /**
     * Same completion handling as the Facebook path: success moves on to the ID token, failure
     * reports code -1.
     */
    private void handleGoogleAuthComplete(Task<AuthResult> task) {
        Log.d(TAG, "");
        if (task.isSuccessful()) {
            firebaseGetAuthIdToken();
        } else {
            //登录失败
            loginFailed("Login failed");

        }
    }

    /**
     * On success Twitter also continues to the shared ID-token step.
     */
    private void handleTwitterAuthComplete(String token, Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "firebaseAuthWithFacebook onComplete");
            firebaseGetAuthIdToken();
        } else {
            //登录失败
            loginFailed("Login failed");
        }
    }

    /**
     * Turns a Facebook access token into a Firebase credential. An exception while building the
     * credential or starting the sign-in is reported at once; otherwise the outcome arrives in
     * handleFacebookAuthComplete.
     */
    private void firebaseAuthWithFacebook(String token) {
        try {
            AuthCredential credential = FacebookAuthProvider.getCredential(token);
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener((Activity) mWXSDKInstance.getContext(), task -> handleFacebookAuthComplete(token, task));
        } catch (Exception e) {
            e.printStackTrace();
            loginFailed(e.getMessage());
        }
    }


    /**
     * Google supplies only the ID token; the null second argument fills the access-token slot of
     * GoogleAuthProvider.getCredential.
     */
    private void firebaseAuthWithGoogle(String token) {
        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener((Activity) mWXSDKInstance.getContext(), task -> handleGoogleAuthComplete(task));
        } catch (Exception e) {
            loginFailed(e.getMessage());
        }
    }


    /**
     * The Twitter credential needs both the OAuth access token and its secret.
     */
    private void firebaseAuthWithTwitter(String token, String secret) {
        try {
            AuthCredential credential = TwitterAuthProvider.getCredential(token, secret);
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener((Activity) mWXSDKInstance.getContext(), task -> handleTwitterAuthComplete(token, task));
        } catch (Exception e) {
            e.printStackTrace();
            loginFailed(e.getMessage());
        }
    }

    /**
     * Final step shared by the Google, Facebook and Twitter sign-ins: it reads the user Firebase
     * just signed in and asks for that user's ID token.
     */
    private void firebaseGetAuthIdToken() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            //登录失败
            loginFailed("Login failed");
            return;
        }
        // Passing true forces a refresh instead of using a cached token, so the script receives a
        // freshly issued token.
        currentUser.getIdToken(true)
                .addOnCompleteListener(task -> handleIdTokenResult(task));
    }

    /**
     * loginSuccess is reached only when the task succeeded and its result is non-null; both other
     * cases send the same generic failure.
     */
    private void handleIdTokenResult(Task<GetTokenResult> task) {
        if (task.isSuccessful()) {
            if (task.getResult() == null) {
                //登录失败
                loginFailed("Login failed");
                return;
            }
            loginSuccess(task.getResult().getToken());
        } else {
            Log.d(TAG, "firebas login fialed msg : " + task.toString());
            //登录失败
            loginFailed("Login failed");
        }
    }


    /**
     * Request code 1001 is matched in onActivityResult, where the chosen Google account becomes a
     * Firebase credential.
     */
    private void googleLogin() {
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(mGoogleSignInClient.getSignInIntent(), 1001);
    }

    private void onSignInFailed(Exception e) {
        loginFailed(e.getMessage());
    }


    /**
     * Opens the Twitter OAuth flow through Firebase on the current activity. The listener's own
     * authResult, not this method's parameter, supplies the OAuth credential whose token and
     * secret feed the second Firebase sign-in.
     */
    private void startTwitterSignIn(OAuthProvider.Builder provider, AuthResult authResult) {
        mAuth.startActivityForSignInWithProvider(
                        ((Activity) mWXSDKInstance.getContext()), provider.build())
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        String token = ((OAuthCredential) authResult.getCredential()).getAccessToken();
                        firebaseAuthWithTwitter(token, ((OAuthCredential) authResult.getCredential()).getSecret());
                    }
                }).addOnFailureListener((Exception e) -> onSignInFailed(e));
    }

    /**
     * Sends {"code":-1,"msg":message} as a JSON string with invoke, the one-time form of the
     * uni-app callback. With no stored callback, the failure is dropped.
     */
    private void loginFailed(String message) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("code", -1);
        hashMap.put("msg", message);
        if (callback != null) {
            callback.invoke(JSON.toJSONString(hashMap));
        }
    }


    /**
     * Requests only the PROFILE scope, uses the channel id from the line_id string resource, and
     * starts the Line login activity under LINE_CODE. Exceptions here are only logged, so the
     * callback gets no answer in that case.
     */
    private void loginLine() {
        try {
            LineAuthenticationParams lineAuthenticationParams = new LineAuthenticationParams.Builder()
                    .scopes(Arrays.asList(Scope.PROFILE))
                    .build();
            Intent lineLoginIntent = LineLoginApi.getLoginIntent(
                    mWXSDKInstance.getContext(),
                    mWXSDKInstance.getContext().getString(R.string.line_id),
                    lineAuthenticationParams);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(lineLoginIntent, LINE_CODE);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * Success payload is {"code":0,"token":token}. The token is a Firebase ID token for Google,
     * Facebook and Twitter, but the Line access token for Line.
     */
    private void loginSuccess(String token) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("code", 0);
        hashMap.put("token", token);
        if (callback != null) {
            callback.invoke(JSON.toJSONString(hashMap));
        }
    }


    /**
     * Proceeds only when Firebase holds a pending provider result; that result's success opens the
     * Twitter provider flow through startTwitterSignIn. With nothing pending, the callback gets
     * "Task get failed" and no Twitter sign-in starts.
     */
    private void loginTwitter() {

        // "twitter.com" is the Firebase provider id for Twitter.
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("twitter.com");
        Task<AuthResult> pendingResultTask = mAuth.getPendingAuthResult();
        if (pendingResultTask != null) {
            // There's something already here! Finish the sign-in for your user.
            pendingResultTask
                    .addOnSuccessListener(authResult -> startTwitterSignIn(provider, authResult))
                    .addOnFailureListener((Exception e) -> onPendingResultFailed(e));
        } else {
            loginFailed("Task get failed");
        }

    }

    private void onPendingResultFailed(Exception e) {
        loginFailed(e.getMessage());
    }

    /**
     * login
     *
     * @param type     google  facebook  twitter  line
     * @param callback
     */
    @UniJSMethod
    public void login(String type, UniJSCallback callback) {
        // Stored before any setup, so every later success or failure of this attempt goes to this
        // callback.
        this.callback = callback;
        if (mAuth == null) {
            // If getInstance throws, mAuth stays null and is tried again on the next login call.
            try {
                mAuth = FirebaseAuth.getInstance();

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        // The Google client is built on the first login whatever the type, using the server client
        // id from the google_login resource so that sign-in returns an ID token.
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mWXSDKInstance.getContext().getString(R.string.google_login))
                    .requestEmail()
                    .build();
            mGoogleSignInClient =
                    GoogleSignIn.getClient(mWXSDKInstance.getContext(), gso);
        }
        // The Facebook callback is registered once, on the first login with type facebook. Other
        // types leave fbCallbackManager null, and onActivityResult then skips it.
        if (fbCallbackManager == null) {
            if ("facebook".equals(type)) {
                fbCallbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(fbCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // A missing result or a missing access token both end in the same
                                // generic failure.
                                if (loginResult != null) {
                                    AccessToken accessToken = loginResult.getAccessToken();
                                    if (accessToken != null) {
                                        String token = accessToken.getToken();
                                        firebaseAuthWithFacebook(token);
                                    } else {
                                        loginFailed("Login failed");
                                    }
                                } else {
                                    loginFailed("Login failed");
                                }

                            }

                            @Override
                            public void onCancel() {
                                // A cancelled Facebook login is only logged, so the script's
                                // callback receives nothing for it.
                                Log.d(TAG, "onCancel");
                            }

                            @Override
                            public void onError(FacebookException error) {
                                loginFailed(error.getMessage());
                            }
                        });

            }
        }


        // Dispatch by type. An unrecognised type starts nothing and invokes no callback.
        if ("google".equals(type)) {
            googleLogin();
        } else if ("facebook".equals(type)) {
            // The Facebook result returns through onActivityResult to fbCallbackManager and then
            // to the FacebookCallback registered above.
            LoginManager.getInstance().logInWithReadPermissions(((Activity) mWXSDKInstance.getContext()), Arrays.asList("public_profile"));
        } else if ("twitter".equals(type)) {
            loginTwitter();
        } else if ("line".equals(type)) {
            loginLine();
        }
    }


    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each provider check below runs on every activity result. The Facebook manager receives
        // all of them and decides for itself which result is Facebook's.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                    // The account carries an ID token because the sign-in options asked for one
                    // with requestIdToken.
                    firebaseAuthWithGoogle(account.getIdToken());
                } else {
                    loginFailed("account not found");
                }
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                e.printStackTrace();
                loginFailed(e.getMessage());
            }
        }

        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (LINE_CODE == requestCode) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // A result without a Line credential is reported as "Result is null" and nothing else
            // is read.
            if (result.getLineCredential() == null) {
                //登录失败
                loginFailed("Result is null");
                return;
            }
            // Line's own access token is returned directly, with no Firebase sign-in.
            String token = result.getLineCredential().getAccessToken().getTokenString();
            loginSuccess(token);
        }
    }
}
