// Stand-in for com.androidnetworking.error.ANError (see AndroidNetworking.java): its message says what failed.
package com.androidnetworking.error;

/**
 * Message only; the library's ANError also has errorCode, errorBody and errorDetail.
 */
public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }
}
