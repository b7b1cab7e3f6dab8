package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

/**
 * Stand-in for LINE Login's parameters; the stand-in's login reads none of them.
 */
public class LineAuthenticationParams {
    public static class Builder {
        /**
         * The scopes are dropped here.
         */
        public Builder scopes(List<Scope> scopes) {
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams();
        }
    }
}
