package com.google.firebase.auth;

/**
 * Stand-in for a Firebase credential: a provider and its token.
 */
public class AuthCredential {
    private final String provider;
    private final String token;

    public AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    String getToken() {
        return token;
    }
}
