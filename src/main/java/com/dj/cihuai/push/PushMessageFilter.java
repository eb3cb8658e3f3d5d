/*
 * Filters out repeated push message IDs by keeping the eight most recently seen IDs in a cache
 * file, stored newest first and joined with dashes. Each call reads the file, moves the ID to the
 * front or inserts it there, writes the list back and returns true only if the ID was not already
 * stored.
 */
package com.dj.cihuai.push;

import android.os.Process;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushMessageFilter {
    private static final int MAX_HISTORY = 8;
    private static final String SEPARATOR = "-";
    private final static String HISTORY_PATH = PATH.getCacheDirInternal() + ".key_pushid_history";

    public static boolean isNewPushId(String pushId) {
        List<String> historyKey = new CopyOnWriteArrayList<String>();
        String strData = FILE.readPathContent(HISTORY_PATH);
        LOG.I("PushMessageFilter","strData:" + strData + " pushId:" + pushId + " myPid:" + Process.myPid());
        if (strData != null && !TextUtils.isEmpty(strData.trim())) {
            historyKey.addAll(Arrays.asList(strData.split(SEPARATOR)));
        }

        // remove returns true when the ID was already stored, so result is false for a repeat; a
        // repeat is still moved to the front below.
        boolean result = !historyKey.remove(String.valueOf(pushId));
        if (result) {
            // Only a new ID makes the list grow, so dropping the entry at index 7 keeps the stored
            // count at MAX_HISTORY: with eight stored, the eighth is dropped and the new ID makes
            // eight again.
            if (historyKey.size() >= MAX_HISTORY) {
                historyKey.remove(MAX_HISTORY - 1);
            }
        }
        historyKey.add(0, String.valueOf(pushId));
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < historyKey.size(); i++) {
            if (i != 0) {
                stringBuilder.append(SEPARATOR);
            }
            stringBuilder.append(historyKey.get(i));
        }
        FILE.writePathContent(HISTORY_PATH, stringBuilder.toString());
        LOG.I("PushMessageFilter","historyKey.toString():" + stringBuilder.toString() + " result:" + result);
        historyKey.clear();
        stringBuilder.setLength(0);
        return result;
    }
}
