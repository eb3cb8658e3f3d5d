package com.torbedor.iReader.local.fileindex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * Asks for a new name of a book file and renames it in its folder; the listener gets the new
 * path. A name that is empty, holds a path separator or is taken is refused with a toast.
 */
public class RenameFileDialog {

    public interface NewNameListener {
        void onNewName(String newName);
    }

    public RenameFileDialog(Context context, final String path, String dirName, String name, final NewNameListener listener) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(name);
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(context)
                .setTitle(dirName)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = input.getText().toString().trim();
                        if (newName.length() == 0 || newName.contains("/") || newName.contains("\\")) {
                            APP.showToast(R.string.file_rename_invalid);
                            return;
                        }
                        File src = new File(path);
                        String ext = FILE.getExt(path);
                        File dest = new File(src.getParentFile(), ext == null || ext.length() == 0 ? newName : newName + "." + ext);
                        if (dest.equals(src)) {
                            return;
                        }
                        if (dest.exists() || !src.renameTo(dest)) {
                            APP.showToast(R.string.file_rename_fail);
                            return;
                        }
                        if (listener != null) {
                            listener.onNewName(dest.getAbsolutePath());
                        }
                    }
                })
                .show();
    }
}
