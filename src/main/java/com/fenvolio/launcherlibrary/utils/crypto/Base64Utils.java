/*
 * Encodes bytes as a Base64 string with the Apache Commons codec, rethrowing any exception from
 * the encoder as an unchecked RuntimeException.
 */
package com.fenvolio.launcherlibrary.utils.crypto;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {

    private static String charsetName = StandardCharsets.UTF_8.name();

    public static String toBase64String(byte[] binaryData) {
        try {
            return Base64.encodeBase64String(binaryData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
