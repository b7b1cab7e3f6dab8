package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Auth, which can't be had here. It signs in with any credential that
 * carries a token and then has that user as the current one. It holds no pending sign-in, and a
 * provider's sign-in screen ends as cancelled, unless a test's own call gives the pending sign-in
 * that the provider would return.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;
    private OAuthCredential pendingSignIn;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** For tests: the provider sign-in that is pending, or null for none. */
    public void setPendingSignIn(OAuthCredential credential) {
        pendingSignIn = credential;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Any non-empty token signs in here, at once and with no check; Firebase checks the
        // credential with its servers and fails on a bad one.
        if (credential.getToken() == null || credential.getToken().isEmpty()) {
            return Task.forException(new IllegalArgumentException("The credential has no token"));
        }
        currentUser = new FirebaseUser(credential);
        return Task.forResult(new AuthResult(credential));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> getPendingAuthResult() {
        return pendingSignIn == null ? null : Task.forResult(new AuthResult(pendingSignIn));
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        // Activity and provider are ignored here; the result is only the pending sign-in a test
        // gave, or a cancel.
        if (pendingSignIn == null) {
            return Task.forException(new IllegalStateException("The sign-in was cancelled"));
        }
        return Task.forResult(new AuthResult(pendingSignIn));
    }
}
