package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineCredential;

/**
 * Stand-in for the result of a LINE login: a credential, or null when it did not sign in.
 */
public class LineLoginResult {
    private final LineCredential lineCredential;

    LineLoginResult(LineCredential lineCredential) {
        this.lineCredential = lineCredential;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }
}
