package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dj.cihuai.R;
import com.torbedor.iReader.tools.Util;

/**
 * Input fields for the name dialogs (e.g. a new shelf folder): one line, a hint, and at most
 * maxLength characters.
 */
public class EditDialogHelper {

    /** The field alone, to be put into a dialog as its view. */
    public static EditText getView(Context context, String hint, int maxLength) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(hint);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        int padding = Util.dipToPixel2(12);
        editText.setPadding(padding, padding, padding, padding);
        return editText;
    }

    /** The field (id search_edit_id) inside a padded frame, for the centered dialog. */
    public static View getViewNew(Context context, String hint, int maxLength) {
        FrameLayout frame = new FrameLayout(context);
        int margin = Util.dipToPixel2(20);
        frame.setPadding(margin, Util.dipToPixel2(8), margin, Util.dipToPixel2(8));
        EditText editText = getView(context, hint, maxLength);
        editText.setId(R.id.search_edit_id);
        frame.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }
}
