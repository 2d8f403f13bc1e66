/*
 * Encrypts and decrypts strings with AES under a 128-bit key taken from the SHA-256 hash of the
 * key string. encrypt writes a random 16-byte IV followed by the CBC ciphertext as one unwrapped
 * Base64 string, and decrypt splits that layout apart again. decryptOld reads the earlier ECB
 * form, which has no IV. Both decrypt methods return an empty string on any failure, while encrypt
 * throws IllegalStateException.
 */
package com.alibaba.wukong.auth;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String cipher for the stored auth data: AES with a key derived from the given key string.
 */
public class AuthCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Encrypts (AES/CBC, random IV in front) and returns Base64.
     */
    public static String encrypt(String key, String plain) {
        try {
            // A fresh random IV per call makes two encryptions of the same text differ, and
            // decrypt needs it back, so it is stored in front.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secret(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF8));
            // Layout is IV in bytes 0 to 15, then ciphertext; e.g. a 5-byte text pads to one
            // 16-byte block, giving 32 bytes before Base64.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Decrypts what encrypt wrote; "" when it cannot.
     */
    public static String decrypt(String key, String enc) {
        try {
            byte[] in = Base64.decode(enc, Base64.NO_WRAP);
            // Sixteen bytes or fewer cannot hold an IV plus one cipher block, so such input is
            // reported as unreadable and never reaches the cipher.
            if (in.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret(key), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Decrypts the older form (AES/ECB, no IV); "" when it cannot.
     */
    public static String decryptOld(String key, String enc) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secret(key));
            // ECB uses no IV, so the whole decoded input is ciphertext; a padding failure lands in
            // the catch and yields an empty string.
            return new String(cipher.doFinal(Base64.decode(enc, Base64.NO_WRAP)), UTF8);
        } catch (Exception ex) {
            return "";
        }
    }

    private static SecretKeySpec secret(String key) throws Exception {
        // Only the first 16 of the 32 hash bytes are used, and the same string always gives the
        // same key, so encrypt and decrypt must get the same key string.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
