package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the signed-in Firebase user. Its ID token is made from the credential it signed
 * in with.
 */
public class FirebaseUser {
    private final AuthCredential credential;

    FirebaseUser(AuthCredential credential) {
        this.credential = credential;
    }

    /**
     * forceRefresh is ignored and the token is provider:token, unlike Firebase, which returns a
     * token that it issued.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Task.forResult(new GetTokenResult(credential.getProvider() + ":" + credential.getToken()));
    }
}
