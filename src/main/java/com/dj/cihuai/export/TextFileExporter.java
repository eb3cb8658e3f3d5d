/*
 * Saves a book's notes to a text file in the backup folder and then opens the share chooser with
 * the same text. A failed write is only logged, and sharing still goes ahead. With no activity,
 * only the file is written.
 */
package com.dj.cihuai.export;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Exports a book's notes as text: writes them to "subject.txt" in the backup folder and offers
 * them to other apps through the share sheet.
 */
public class TextFileExporter {

    private static final String TAG = "TextFileExporter";

    private final Activity activity;

    public TextFileExporter(Activity activity) {
        this.activity = activity;
    }

    public void exportToFile(String subject, String text) {
        // A null or empty subject becomes "notes", and reserved file-name characters become
        // underscores. For example, "A/B: C" is saved as "A_B_ C.txt".
        String name = (subject == null || subject.isEmpty() ? "notes" : subject).replaceAll("[\\\\/:*?\"<>|]", "_");
        File file = new File(PATH.getBackupDir(), name + ".txt");
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // The result of mkdirs is not checked; if the folder can't be made, the write
                // below fails and is logged.
                dir.mkdirs();
            }
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                // A null text writes an empty file.
                w.write(text == null ? "" : text);
            }
        } catch (Exception e) {
            LOG.E(TAG, "write " + file + ": " + e);
        }
        if (activity == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // Any exception from starting the chooser is logged, not thrown.
            activity.startActivity(Intent.createChooser(send, subject));
        } catch (Exception e) {
            LOG.E(TAG, "share: " + e);
        }
    }
}
