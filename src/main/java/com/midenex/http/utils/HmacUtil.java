/*
 * Computes an HMAC-SHA1 of a string under a string key and returns it as 40 lowercase hex
 * characters.
 */
package com.midenex.http.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class HmacUtil {

    private HmacUtil() {
    }

    public static String hmacSha1(String data, String key) {
        try {
            // Key and data bytes use the platform default charset, so non-ASCII input can sign
            // differently on devices with other defaults.
            byte[] signingKey = key.getBytes();
            SecretKeySpec signingKeySpec = new SecretKeySpec(signingKey, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKeySpec);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            byte[] hexBytes = new Hex().encode(rawHmac);

            return new String(hexBytes, "UTF-8");
        } catch (Exception ex) {
            // Any failure, including a null argument, surfaces as an unchecked RuntimeException.
            throw new RuntimeException(ex);
        }
    }
}
