package com.google.firebase.auth;

/**
 * Stand-in for a Firebase OAuth credential: an access token and its secret.
 */
public class OAuthCredential extends AuthCredential {
    private final String secret;

    public OAuthCredential(String provider, String accessToken, String secret) {
        super(provider, accessToken);
        this.secret = secret;
    }

    public String getAccessToken() {
        return getToken();
    }

    public String getSecret() {
        return secret;
    }
}
