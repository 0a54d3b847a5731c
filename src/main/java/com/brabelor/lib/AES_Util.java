/*
 * Encrypts text with AES under a fixed key and returns the ciphertext as one line of Base64.
 */
package com.brabelor.lib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 단말 아이디 암호화: AES 결과를 Base64로 */
public class AES_Util {
    private static final byte[] KEY = "brabelor.adsync!".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        // With PKCS5 padding the ciphertext is the UTF-8 length rounded up to the next 16 bytes.
        // For example, 15 bytes give 16 bytes and 24 Base64 characters, and 16 bytes give 32 bytes
        // and 44 characters.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
