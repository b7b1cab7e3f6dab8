package com.google.firebase.auth;

/**
 * Stand-in for Firebase's Google provider: it makes a google.com credential.
 */
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        // accessToken is ignored here, unlike Firebase, which puts it into the credential.
        return new AuthCredential("google.com", idToken);
    }
}
