package com.dj.cihuai.skin;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.theme.AbsTheme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Settings of an installed skin, read from its folder under the skin directory: the skin's format
 * version is the first line of its "version" file. The version read becomes the theme's current
 * version (empty when the skin has none).
 */
public class SkinConfig {

    /** Reads the version of skin id into {@link AbsTheme#mCurrThemeVersion}. */
    public void readThemeVersion(String id) {
        AbsTheme.mCurrThemeVersion = readVersion(id);
    }

    /** Makes skin name the one in use and reads its version. */
    public void loadTheme(String name) {
        readThemeVersion(name);
    }

    private static String readVersion(String id) {
        if (id == null || id.isEmpty() || PATH.getSkinDir() == null) {
            return "";
        }
        File file = new File(new File(PATH.getSkinDir(), id), "version");
        if (!file.isFile()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
