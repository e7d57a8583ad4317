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

    public static String encrypt(String data, String keyStr) {
        if (data != null && data.length() > 0) {
            try {
                byte[] xmla = encryptBytes(data.getBytes(charsetName), keyStr);
                data = new String(Base64.encode(xmla, Base64.DEFAULT));
            } catch (Exception err_msg) {
                Log.e("Error", err_msg.toString());
            }
        }
        return data;
    }

    public static String decrypt(String data, String keyStr) {
        if (data != null && data.length() > 0) {
            try {
                byte[] out = Base64.decode(data, Base64.DEFAULT);
                out = decryptBytes(out, keyStr);
                data = new String(out, charsetName);
            } catch (Exception err_msg) {
                Log.e("Error", err_msg.toString());
            }
        }
        return data;
    }

    public static byte[] encryptBytes(byte[] decrypt, String key) throws Exception {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(key.getBytes()));
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(decrypt);
            return result;
        } catch (Exception e) {
            throw e;
        }
    }

    public static byte[] decryptBytes(byte[] decrypt, String key) throws Exception {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(key.getBytes()));
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(decrypt);
            return result;
        } catch (Exception e) {
            throw e;
        }
    }
}
