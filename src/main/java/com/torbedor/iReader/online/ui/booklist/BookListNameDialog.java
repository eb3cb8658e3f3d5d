/*
 * Builds the content view for a dialog that renames a book list: it inflates the layout, fills the
 * input with the current name, and keeps a remaining-character counter under the input up to date
 * as the user types. Pressing submit trims the text and, when it is non-empty and a network is
 * reported, hands it to the registered OnSubmitListener; otherwise it shows a toast. The class
 * never shows itself: callers take the views through the getters, install a listener with
 * setListener, and report results with showPrompt or hidePrompt.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.booklist.DialogVisibilityHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class BookListNameDialog {
    private Context context;
    private String currentName;
    private String[] existingNames;
    private OnSubmitListener listener;
    private TextView overplusNumberView;
    private TextView promptView;
    private TextView cancelButton;
    private ViewGroup rootView;
    private EditText inputView;
    private View submitButton;

    /**
     * initView runs here, so every view field is set once the constructor returns; currentName
     * must be non-null because initView reads its length.
     */
    public BookListNameDialog(Context context, String[] names, DialogVisibilityHelper visibilityHelper, String currentName) {
        this.context = context;
        this.existingNames = names;
        this.currentName=currentName;
        initView();
    }

    /**
     * Focuses the input and asks both the window and the input method to bring up the keyboard; it
     * returns at once while inputView is still null.
     */
    private void showSoftKeyboard() {
        EditText editText = this.inputView;
        if (editText == null) {
            return;
        }
        editText.setFocusableInTouchMode(true);
        this.inputView.requestFocus();
        ((Activity) this.context).getWindow().setSoftInputMode(4);
        InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(this.inputView, 0);
        inputMethodManager.toggleSoftInput(0, 2);
    }

    private void initView() {
        showSoftKeyboard();
        this.rootView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.book_list__update_book_list_name_dialog, null, false);
        this.inputView = (EditText) this.rootView.findViewById(R.id.book_list__create_book_list_dialog__input_view);
        this.submitButton = this.rootView.findViewById(R.id.book_list__create_book_list_dialog__submit);
        this.cancelButton = (TextView) this.rootView.findViewById(R.id.book_list__create_book_list_dialog__cancle);
        this.promptView = (TextView) this.rootView.findViewById(R.id.booklist_filter_prompt_create_booklist_dialog);
        this.overplusNumberView = (TextView) this.rootView.findViewById(R.id.booklist_overplus_description_number);
        // Registered before the setText call below, so filling in the current name already runs
        // afterTextChanged and shows the starting counter.
        this.inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only lengths up to 16 update the counter: for "Sci-Fi" (6 chars) it shows 16 - 6
                // = 10 through the booklist_detail_last_name_number template; past 16 the last
                // value stays and the prompt is left as it is.
                if (BookListNameDialog.this.inputView.getText().toString().length() <= 16) {
                    int overplusNumber = 16 - BookListNameDialog.this.inputView.getText().toString().length();
                    BookListNameDialog.this.overplusNumberView.setText(IMenu.file2ShelfHTML(APP.getString(R.string.booklist_detail_last_name_number), overplusNumber));
                    // Any edit within the limit clears a prompt shown earlier through showPrompt.
                    if (BookListNameDialog.this.promptView != null && BookListNameDialog.this.promptView.getVisibility()==View.VISIBLE) {
                        BookListNameDialog.this.promptView.setVisibility(View.GONE);
                    }
                }
            }
        });

        this.inputView.setText(this.currentName);
        // Puts the cursor after the last character of the prefilled name.
        this.inputView.setSelection(this.currentName.length());

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Because of the trim, input made only of spaces counts as empty and gets the
                // input_null toast.
                String name = BookListNameDialog.this.inputView.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    APP.showToast(R.string.book_list_general__input_null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                } else if (Device.getNetType() != -1) {
                    // Without a listener the click is still tracked but the name goes nowhere.
                    if (BookListNameDialog.this.listener != null) {
                        BookListNameDialog.this.listener.onSubmit(name);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                } else {
                    APP.showToast(R.string.tip_net_error);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            }
        });



        ZYDialog.setTagOnZYClick(this.cancelButton);
    }


    public EditText getInputView() {
        return this.inputView;
    }

    /**
     * Clears the text as well as hiding it, so a later showPrompt starts from its own text.
     */
    public void hidePrompt() {
        this.promptView.setVisibility(View.GONE);
        this.promptView.setText("");
    }

    public void setListener(OnSubmitListener onSubmitListener) {
        this.listener = onSubmitListener;
    }

    public View getSubmitButton() {
        return this.submitButton;
    }


    public void showPrompt(String prompt) {
        this.promptView.setVisibility(View.VISIBLE);
        this.promptView.setText(prompt);
    }

    public TextView getPromptView() {
        return this.promptView;
    }

    public ViewGroup getRootView() {
        ViewGroup viewGroup = this.rootView;
        if (viewGroup == null) {
            return null;
        }
        return viewGroup;
    }

    /**
     * Receives the trimmed, non-empty name when submit is pressed while a network is reported.
     */
    interface OnSubmitListener {
        void onSubmit(String str);
    }
}
