package com.linecorp.linesdk;

/**
 * Stand-in for a LINE Login permission.
 */
public class Scope {
    public static final Scope PROFILE = new Scope();
}
