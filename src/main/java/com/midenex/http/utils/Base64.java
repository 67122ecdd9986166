package com.midenex.http.utils;

/**
 * Base64 encoding, handed on to android.util.Base64 (java.util.Base64 needs API 26).
 */
public class Base64 {
    private Base64() {
    }

    /**
     * Encodes without line breaks, so the result can be used as a header value.
     */
    public static String encodeBytes(byte[] source) {
        // Standard alphabet with "=" padding, 4 characters per 3 bytes; e.g. 5 bytes give 8.
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
