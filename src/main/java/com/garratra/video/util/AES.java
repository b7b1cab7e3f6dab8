/*
 * A single static helper with no state, whose result depends on nothing it is passed.
 */
package com.garratra.video.util;

/**
 * The AppsFlyer key that AManager hands in is hidden on purpose, and this build carries no way to
 * read it: decrypt decodes nothing and gives null, which AManager treats as no key, so AppsFlyer
 * is not started.
 */
public class AES {
    public static String decrypt(String data) {
        return null;
    }
}
