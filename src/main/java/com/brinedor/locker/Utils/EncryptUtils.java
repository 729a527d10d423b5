/*
 * Encrypts lock codes with AES. encrypt hashes the key string with SHA-256, keeps the first 16
 * bytes as an AES-128 key, encrypts the UTF-8 bytes of the text and returns Base64. No IV or
 * random input is used, so the output depends only on the key and the text.
 */
package com.brinedor.locker.Utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Deterministic encryption of lock codes: the same key and text always give the same output, so a
 * stored code is checked by encrypting the input again and comparing.
 */
public class EncryptUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * AES/ECB/PKCS5Padding with a 128-bit key (the first 16 bytes of SHA-256 of {@code key}),
     * Base64.DEFAULT output (may end with a newline; callers strip it).
     */
    public static String encrypt(String key, String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
            SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            // Padding rounds up to whole 16-byte blocks. For example, a 4-digit code becomes one
            // block, which is 24 Base64 characters before the trailing newline.
            byte[] encrypted = cipher.doFinal(plain.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            // The exception is unchecked so callers need no try block. It is reached only if
            // SHA-256 or this AES transformation is missing, and Java platforms are required to
            // provide both.
            throw new IllegalStateException("AES unavailable", e);
        }
    }
}
