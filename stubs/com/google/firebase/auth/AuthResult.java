package com.google.firebase.auth;

/**
 * Stand-in for the result of a Firebase sign-in.
 */
public class AuthResult {
    private final AuthCredential credential;

    public AuthResult(AuthCredential credential) {
        this.credential = credential;
    }

    public AuthCredential getCredential() {
        return credential;
    }
}
