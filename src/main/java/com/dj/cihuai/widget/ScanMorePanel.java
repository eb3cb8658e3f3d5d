package com.dj.cihuai.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dj.cihuai.CacheFileUtils.FileSelectCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The "scan more" panel of the local file page: the file types to look for, and a button that
 * starts the scan with the chosen ones.
 */
public class ScanMorePanel {

    /** The book formats the app opens. */
    static final String[] EXTENSIONS = {".txt", ".epub", ".pdf", ".umd", ".ebk3", ".chm", ".doc", ".docx"};

    private final Context context;
    private final boolean includeHidden;
    private final List<CheckBox> boxes = new ArrayList<>();
    private FileSelectCallback callback;
    private View contentView;

    public ScanMorePanel(Context context, boolean includeHidden) {
        this.context = context;
        this.includeHidden = includeHidden;
    }

    public void setFileSelectCallback(FileSelectCallback callback) {
        this.callback = callback;
    }

    public View getContentView() {
        if (contentView == null) {
            contentView = build();
        }
        return contentView;
    }

    private View build() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(0xFFFFFFFF);
        for (String ext : EXTENSIONS) {
            CheckBox box = new CheckBox(context);
            box.setText(ext);
            box.setChecked(".txt".equals(ext) || ".epub".equals(ext));
            boxes.add(box);
            layout.addView(box);
        }
        Button scan = new Button(context);
        scan.setText(includeHidden ? "扫描(含隐藏文件)" : "扫描");
        scan.setOnClickListener(v -> {
            if (callback == null) {
                return;
            }
            List<String> chosen = new ArrayList<>();
            for (CheckBox box : boxes) {
                if (box.isChecked()) {
                    chosen.add(box.getText().toString());
                }
            }
            callback.onFilesChosen(chosen.toArray(new String[0]));
        });
        layout.addView(scan);
        return layout;
    }
}
