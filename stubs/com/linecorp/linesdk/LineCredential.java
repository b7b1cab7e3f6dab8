package com.linecorp.linesdk;

/**
 * Stand-in for the credential that a LINE login gives.
 */
public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
