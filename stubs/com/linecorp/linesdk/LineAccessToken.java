package com.linecorp.linesdk;

/**
 * Stand-in for a LINE access token.
 */
public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
