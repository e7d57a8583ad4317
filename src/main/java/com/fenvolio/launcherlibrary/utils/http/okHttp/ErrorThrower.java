/*
 * Static helper that always throws IllegalArgumentException carrying the given message.
 */
package com.fenvolio.launcherlibrary.utils.http.okHttp;

public class ErrorThrower {
    public static void throwIllegal(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
