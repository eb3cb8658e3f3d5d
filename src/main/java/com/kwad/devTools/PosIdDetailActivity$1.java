/*
 * Text watcher on the creative-id field of PosIdDetailActivity, keeping the creative id and the
 * material and convert type choices mutually exclusive and saving every edit. A non-empty entry
 * resets both type choices and their labels, stores the parsed id in posConfig.j and the raw text
 * in posConfig.i, and saves. An empty field zeroes the id, hides the clear icon, saves and
 * disables the clear button. Only afterTextChanged does any work.
 */
package com.kwad.devTools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.cy.library.test_tools.R;
import com.dj.cihuai.util.ChapListCallback;

final class PosIdDetailActivity$1 implements TextWatcher {
    /**
     * Activity whose views and posConfig this watcher edits directly.
     */
    final PosIdDetailActivity host;

    PosIdDetailActivity$1(PosIdDetailActivity posIdDetailActivity) {
        this.host = posIdDetailActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Example: typing "123" sets j to 123 and i to "123" and wipes h, g, f and e_3 together
        // with both labels.
        if (editable.length() > 0) {
            this.host.clearCreativeIdButton.setVisibility(0);
            this.host.materialTypeText.setText("");
            this.host.convertTypeText.setText("");
            this.host.posConfig.h = 0;
            this.host.posConfig.g = "";
            this.host.posConfig.f = 0;
            this.host.posConfig.e_3 = "";
            this.host.materialTypeText.setText(this.host.getString(R.string.ksad_select));
            this.host.convertTypeText.setText(this.host.getString(R.string.ksad_select));
            // For text such as "12a" parsing fails: a toast is shown and j and i keep their
            // earlier values, yet the type fields are already cleared and the save below still
            // runs.
            try {
                this.host.posConfig.j = Long.parseLong(editable.toString());
                this.host.posConfig.i = editable.toString();
            } catch (Throwable e) {
                ChapListCallback.showToast(Toast.makeText(this.host.getApplicationContext(), "数据格式异常，重新输入", 0));
            }
            PosIdDetailActivity posIdDetailActivity = this.host;
            PosIdDetailActivity.access$21700(posIdDetailActivity, posIdDetailActivity.posConfig);
            return;
        }
        // Reached whenever the field becomes empty, including through setText("") from the
        // activity's clear and type-selection paths.
        try {
            this.host.posConfig.j = 0L;
            this.host.posConfig.i = "";
            this.host.clearCreativeIdButton.setVisibility(8);
        } catch (Throwable e) {
            ChapListCallback.showToast(Toast.makeText(this.host.getApplicationContext(), "数据格式异常，重新输入", 0));
        }
        PosIdDetailActivity posIdDetailActivity2 = this.host;
        PosIdDetailActivity.access$21700(posIdDetailActivity2, posIdDetailActivity2.posConfig);
        PosIdDetailActivity.access$22900(this.host);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
