package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services failure with a status code.
 */
public class ApiException extends Exception {
    /**
     * Takes a bare code, unlike Play services, which takes a Status and offers getStatusCode; here
     * the code is kept only in the message.
     */
    public ApiException(int statusCode) {
        super(statusCode + ": ");
    }
}
