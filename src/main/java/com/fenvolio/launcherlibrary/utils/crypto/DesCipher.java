/*
 * Holds a pair of DES ciphers, one to encrypt and one to decrypt, both built once from the same
 * key and reused for every call. It converts ciphertext to and from lowercase hex text. The
 * no-argument constructor falls back to defaultKey.
 */
package com.fenvolio.launcherlibrary.utils.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

    private static String defaultKey = "CHANGEME";

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    public static String toHex(byte[] buf) throws Exception {
        int len = buf.length;
        StringBuffer result = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            int c;
            // Adds 256 until the value is non-negative, turning a signed byte into 0 to 255; for
            // example -1 becomes 255 and prints as ff, while 10 gets a leading 0 and prints as 0a.
            for (c = buf[i]; c < 0; c += 256);
            if (c < 16) result.append("0");
            result.append(Integer.toString(c, 16));
        }
        return result.toString();
    }

    /**
     * Reads two characters per byte, so an odd-length string throws when the last pair runs past
     * the end, and any non-hex pair throws NumberFormatException.
     */
    public static byte[] fromHex(String hex) throws Exception {
        byte[] bts = hex.getBytes();
        int length = bts.length;
        byte[] result = new byte[length / 2];
        for (int i = 0; i < length; i = i + 2) {
            String hexStr = new String(bts, i, 2);
            byte b = (byte) Integer.parseInt(hexStr, 16);
            result[i / 2] = b;
        }
        return result;
    }

    public DesCipher(String key) throws Exception {
        Key desKey = makeKey(key.getBytes());
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, desKey);
        decryptCipher = Cipher.getInstance("DES");
        // doFinal returns a Cipher to its initialised state, which lets these two instances be
        // reused across calls.
        decryptCipher.init(Cipher.DECRYPT_MODE, desKey);
    }

    public DesCipher() throws Exception {
        this(defaultKey);
    }

    public byte[] encrypt(byte[] buf) throws Exception {
        return encryptCipher.doFinal(buf);
    }

    /**
     * src.getBytes() here and new String in decryptFromHex both use the platform default charset,
     * so both ends must agree on it.
     */
    public String encryptToHex(String src) throws Exception {
        return toHex(encrypt(src.getBytes()));
    }

    public byte[] decrypt(byte[] buf) throws Exception {
        return decryptCipher.doFinal(buf);
    }

    public String decryptFromHex(String src) throws Exception {
        return new String(decrypt(fromHex(src)));
    }

    // Uses the first 8 bytes of the given key, zero-padded if shorter
    private Key makeKey(byte[] buf) throws Exception {
        byte[] keyBts = new byte[8];
        for (int i = 0; i < buf.length && i < keyBts.length; i++) {
            keyBts[i] = buf[i];
        }
        return new SecretKeySpec(keyBts, "DES");
    }
}
