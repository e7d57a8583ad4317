/*
 * Encrypts and decrypts strings with DES, building a new key and Cipher on every call, and carries
 * the ciphertext as Base64 text; the string methods read and write the plaintext as UTF-8.
 */
package com.fenvolio.launcherlibrary.utils.crypto;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCoder {

    private static String charsetName = StandardCharsets.UTF_8.name();

    /**
     * Returns data unchanged when it is null or empty, and also when encryption fails, after
     * logging the error.
     */
    public static String encrypt(String data, String keyStr) {
        if (data != null && data.length() > 0) {
            try {
                byte[] encrypted = encryptBytes(data.getBytes(charsetName), keyStr);
                // Base64.DEFAULT breaks long output into lines and ends with a newline, so the
                // result can contain newline characters.
                data = new String(Base64.encode(encrypted, Base64.DEFAULT));
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
        }
        return data;
    }

    /**
     * Mirrors encrypt: null, empty or failing input comes back as given, so a failed decrypt
     * yields the original Base64 text rather than plaintext.
     */
    public static String decrypt(String data, String keyStr) {
        if (data != null && data.length() > 0) {
            try {
                byte[] out = Base64.decode(data, Base64.DEFAULT);
                out = decryptBytes(out, keyStr);
                data = new String(out, charsetName);
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
        }
        return data;
    }

    public static byte[] encryptBytes(byte[] data, String key) throws Exception {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec takes the first 8 bytes of the key and throws InvalidKeyException when
            // there are fewer; key.getBytes() uses the platform default charset, unlike the UTF-8
            // data.
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(key.getBytes()));
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw e;
        }
    }

    public static byte[] decryptBytes(byte[] data, String key) throws Exception {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(key.getBytes()));
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw e;
        }
    }
}
