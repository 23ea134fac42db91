package com.albenia.saidapi.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad protocol's cipher: AES with a shared key, the cipher text as Base64. KEY_A encrypts the
 * request, KEY_B the answer. No android imports: the ad server stand-in uses this class too.
 */
public class CryptoUtils {
    public static final String KEY_A = "SaidApiRequest16";
    public static final String KEY_B = "SaidApiAnswer016";

    /** A key with the direction it is used in. */
    public static class CipherKey {
        final int mode;
        final SecretKeySpec spec;

        CipherKey(int mode, String key) {
            this.mode = mode;
            this.spec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        }
    }

    public static CipherKey toEncryptKey(String key) {
        return new CipherKey(Cipher.ENCRYPT_MODE, key);
    }

    public static CipherKey toDecryptKey(String key) {
        return new CipherKey(Cipher.DECRYPT_MODE, key);
    }

    /** Encrypts text to Base64, or decrypts Base64 to text, as the key says. */
    public static String cipher(String text, CipherKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(key.mode, key.spec);
        if (key.mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
