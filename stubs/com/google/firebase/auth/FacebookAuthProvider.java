package com.google.firebase.auth;

/**
 * Stand-in for Firebase's Facebook provider: it makes a facebook.com credential.
 */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
