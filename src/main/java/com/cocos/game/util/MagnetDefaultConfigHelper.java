/*
 * Deprecated helper in which initMagnetAdConfig does nothing. rawFileToJson reads a raw resource
 * through AppThread's main context as UTF-8 text and returns it, or null when reading fails.
 */
package com.cocos.game.util;

import androidx.annotation.RawRes;

import com.cocos.game.adc.AppThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

@Deprecated
public class MagnetDefaultConfigHelper {
    public static void initMagnetAdConfig(String path) {
        // 已弃用，不做任何处理
    }


    /**
     * Line breaks are dropped when the lines are joined, so a file with the two lines '{' and '}'
     * gives '{}'.
     */
    public static String rawFileToJson(@RawRes int rawRes) {
        InputStream inputStream = AppThread.getMainContext().getResources().openRawResource(rawRes);
        if (inputStream == null) {
            return null;
        }

        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            // The readers are closed both here and in finally. Closing them twice has no further
            // effect, and the finally block also covers the exception path.
            bufferedReader.close();
            inputStreamReader.close();
            return stringBuilder.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
