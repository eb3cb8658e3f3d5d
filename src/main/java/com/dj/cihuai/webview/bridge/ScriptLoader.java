/*
 * Builds a javascript: URL that runs a site script, a bridge script and caller-supplied extra code
 * inside one anonymous function. The two script files are read from the app's assets or from a
 * file path and decrypted with AES using AppState.getAppKey(). The decrypted scripts are cached in
 * static fields. Any read or decrypt failure yields an empty string rather than an exception.
 */
package com.dj.cihuai.webview.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.dj.cihuai.apm.task.AppState;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ScriptLoader {

    /**
     * An empty value means the script is not yet loaded or failed to load, which makes
     * buildInjection try again on its next call.
     */
    public static String siteScript = "";
    public static String bridgeScript = "";
    public static String extraScript = "";

    public static String buildInjection(Context context, String scriptName, String content, boolean persist) {
        // Once siteScript is cached, a later scriptName is ignored until the cache is cleared.
        if (TextUtils.isEmpty(siteScript)) {
            if (TextUtils.isEmpty(scriptName)) {
                // An empty scriptName selects the bundled asset; otherwise scriptName is read as a
                // file-system path.
                siteScript = decrypt(readAsset(context, "webview_monitor_js_file/hybrid-rangers-site-sdk.js", true), AppState.getAppKey());
            } else {
                siteScript = decrypt(readAsset(context, scriptName, false), AppState.getAppKey());
            }
        }

        if (TextUtils.isEmpty(bridgeScript)) {
            bridgeScript = decrypt(readAsset(context, "webview_monitor_js_file/hybrid_bridge.js", true), AppState.getAppKey());
        }

        // Null content becomes empty, so the concatenation never inserts the text null.
        extraScript = (content == null) ? "" : content;

        if (!persist) {
            siteScript = "";
            extraScript = "";
        }

        // All scripts are wrapped in one self-invoking function
        return " javascript:(  function(){ " + siteScript + bridgeScript + extraScript + " }  )() ";
    }

    // AES/ECB decryption; returns an empty string on failure
    public static String decrypt(byte[] secretKey, String key) {
        String decryptedStr = "";
        try {
            byte[] publicKeyBytes = new byte[0];
            try {
                // The key string's bytes in the platform default charset must be 16, 24 or 32
                // long, or init throws and the method returns an empty string.
                SecretKeySpec aes = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cip = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cip.init(Cipher.DECRYPT_MODE, aes);
                publicKeyBytes = cip.doFinal(secretKey);
            } catch (Exception ignored) {
            }
            decryptedStr = new String(publicKeyBytes);
        } catch (Exception ignored) {
        }
        return decryptedStr;
    }

    // Reads from the assets when asset is true, otherwise from the file system
    public static byte[] readAsset(Context context, String scriptName, boolean asset) {
        // Copies in 1024-byte chunks; on an open or read error, the bytes gathered so far are
        // returned, possibly none.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            try {
                if (asset) {
                    inputStream = context.getAssets().open(scriptName);
                } else {
                    inputStream = new FileInputStream(scriptName);
                }

                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } catch (Exception ignored) {
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception ignored) {
        }
        return outputStream.toByteArray();
    }
}
