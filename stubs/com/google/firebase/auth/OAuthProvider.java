package com.google.firebase.auth;

/**
 * Stand-in for a Firebase OAuth provider; the stand-in's sign-in reads nothing of it.
 */
public class OAuthProvider {
    public static Builder newBuilder(String providerId) {
        // providerId is ignored here.
        return new Builder();
    }

    public static class Builder {
        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}
