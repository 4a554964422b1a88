/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns single-line Base64, and builds
 * random 32-character alphanumeric nonces; FcmUtil uses both for its token payload.
 */
package com.cocos.game.util;

import android.content.Context;
import android.util.Base64;

import com.cocos.service.SDKWrapper;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import piano.tiles.pop.music.game.beat.tunes.master.R;

public class Encrypt {
    private static String iv;
    private static String key;


    public static synchronized String encryptAesCbcP5P(String input) throws Exception {
        // Key and IV are read from string resources on the first call and then cached, and
        // synchronized keeps two first calls from racing on them.
        if (key == null || iv == null) {
            Context context = SDKWrapper.shared().getActivity();
            key = context.getString(R.string.PASSWORD_CRYPT_KEY_ANDROID);
            iv = context.getString(R.string.VECTOR_CRYPT_KEY_ANDROID);
        }

        String AES = "AES";
        String AES_CBC_PKCS5 = "AES/CBC/PKCS5Padding";

        Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5);

        // The bytes come from the platform charset, so the key must encode to 16, 24 or 32 bytes
        // and the IV to 16, or init throws to the caller.
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(), AES);
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());

        cipher.init(Cipher.ENCRYPT_MODE, spec, ivSpec);
        byte[] encrypted = cipher.doFinal(input.getBytes());

        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String generateNonce() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Math.random is below 1, so the index runs from 0 to 61; for example 0.5 * 62 = 31
            // picks 'F'.
            int index = (int) (Math.random() * chars.length());
            stringBuilder.append(chars.charAt(index));
        }
        return stringBuilder.toString();
    }

}
