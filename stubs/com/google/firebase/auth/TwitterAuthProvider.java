package com.google.firebase.auth;

/**
 * Stand-in for Firebase's Twitter provider: it makes a twitter.com credential.
 */
public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) {
        return new OAuthCredential("twitter.com", token, secret);
    }
}
