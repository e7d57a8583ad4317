/*
 * Wraps Commons Codec to produce URL-safe, unpadded Base64 text and lowercase hexadecimal MD5
 * strings for SignatureBuilder.
 */
package com.fenvolio.sign;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class Codec {

    private static String CHARSET = "UTF-8";

    public static String base64UrlEncode(String content) {
        return Base64.encodeBase64URLSafeString(content.getBytes());
    }

    public static String md5Hex(String str) {
        return DigestUtils.md5Hex(str);
    }
}
