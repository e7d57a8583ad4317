/*
 * Signs a request in four steps: it joins the URL with its parameters sorted by key, appends a
 * secret, takes the MD5 of that string as hex, and Base64url-encodes the hex text. signParams uses
 * the secret stored by setSecret, so setSecret must be called first; otherwise signing throws
 * NullPointerException.
 */
package com.fenvolio.sign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

public class SignatureBuilder {

    protected static String secret;


    /**
     * URLEncoder uses form encoding, which turns spaces into "+" and leaves "*" as is. The two
     * replacements give %20 and %2A, so "a b*" becomes "a%20b%2A".
     */
    public static String urlEncode(String str) {
        try {
            str = URLEncoder.encode(str, "UTF-8");
            str = str.replace("+", "%20");
            str = str.replace("*", "%2A");
            return str;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String signParams(String url,HashMap<String,String> params) {
        return signParamsWith(url,params, secret);
    }

    public static String signParamsWith(String url,HashMap<String,String> params,String secret) {
        // A null or empty secret is rejected before any hashing.
        if (secret == null||secret.length()<1) {
            throw new NullPointerException("参数空指针异常");
        }
        String queryStr = buildQueryString(url,params);
        // What gets Base64-encoded is the 32-character hex text, not the raw 16-byte digest.
        return Codec.base64UrlEncode(Codec.md5Hex(queryStr + secret));
    }

    public static String buildQueryString(String url,HashMap<String,String> params) {
        // Example: url "u" with params {b="2", a="x y"} gives "u&a=x%20y&b=2". With empty params
        // the result is "u&". A null value makes urlEncode throw.
        Object[] keys = params.keySet().toArray();
        Arrays.sort(keys);
        StringBuilder queryString = new StringBuilder(128);
        queryString.append(url).append("&");
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            temp.append(keys[i]).append("=").append(SignatureBuilder.urlEncode(params.get(keys[i])));
            if (i != keys.length - 1) {
                temp.append("&");
            }
        }
        queryString.append(temp.toString());
        return queryString.toString();
    }

    public static void setSecret(String secret) {
        SignatureBuilder.secret = secret;
    }
}
