/*
 * Checks the GetEncryptedData script event both ways. The first reply must decrypt to the text
 * sent, using AES/CBC/PKCS5Padding with the app's key and vector string resources. After the
 * static key field of Encrypt is replaced through reflection, the next reply must be an empty
 * string.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.cocos.game.util.Encrypt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import piano.tiles.pop.music.game.beat.tunes.master.R;

@RunWith(RobolectricTestRunner.class)
public class EncryptedDataTest {

    @Test
    public void textComesBackAesEncryptedWithTheResourceKeyOrEmptyWhenEncryptionFails() throws Exception {
        Host.launch();

        Host.script("GetEncryptedData", "hello");
        // Rebuilds the cipher on the test side from the UTF-8 bytes of the two resources, so the
        // reply round-trips only if the app encrypts with the same key, vector and mode.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(Host.top().getString(R.string.PASSWORD_CRYPT_KEY_ANDROID).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Host.top().getString(R.string.VECTOR_CRYPT_KEY_ANDROID).getBytes(StandardCharsets.UTF_8)));
        // The first onGetEncryptedDataComplete reply is Base64 without line breaks; decoding it
        // with NO_WRAP and decrypting must give back "hello".
        byte[] plain = cipher.doFinal(Base64.decode(Host.sentToScript("onGetEncryptedDataComplete").get(0), Base64.NO_WRAP));
        assertEquals("hello", new String(plain, StandardCharsets.UTF_8));

        // A deployment whose key resource has a length AES cannot take: the script still gets an answer, "".
        Field key = Encrypt.class.getDeclaredField("key");
        key.setAccessible(true);
        // The field is static, hence the null target; "short" is five bytes, not 16, 24 or 32.
        key.set(null, "short");
        Host.script("GetEncryptedData", "hello");
        // Index 1 is the second reply, the one sent after the key was replaced.
        assertEquals("", Host.sentToScript("onGetEncryptedDataComplete").get(1));
    }
}
