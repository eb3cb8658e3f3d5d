/*
 * Shows a centred dialog with a message, an obtain button, a close button and a checkbox whose
 * state is saved under key_idea_task_never_tip. Tapping obtain notifies the IObtainListener and
 * logs a draw click event, and either button then dismisses the dialog. show and dismiss pass
 * through IdeaTaskDilaog$_boostWeave, whose hooks call showDirectly and dismissDirectly.
 * dismissDirectly also logs a close event when the checkbox is ticked.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class IdeaTaskDilaog extends BaseDialog implements View.OnClickListener {

    private CheckBox deleteSourceCheckBox;
    private TextView messageTextView;
    private TextView obtainButton;
    private ImageView closeButton;

    private String messageText;
    /**
     * May be null, in which case tapping obtain only logs and dismisses.
     */
    private IObtainListener obtainListener;

    public IdeaTaskDilaog(Context context, String message, IObtainListener listener) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        messageText = message;
        obtainListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_idea_task);

        deleteSourceCheckBox = findViewById(R.id.delete_source_checkbox);
        messageTextView = findViewById(R.id.idea_task_msg);
        obtainButton = findViewById(R.id.idea_task_obtain);
        closeButton = findViewById(R.id.idea_task_close);

        // The saved preference is not read back here, so the box opens in whatever state the
        // layout gives it.
        deleteSourceCheckBox.setOnCheckedChangeListener(neverTipListener);
        messageTextView.setText(messageText);
        obtainButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private CompoundButton.OnCheckedChangeListener neverTipListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Written on every toggle, so unticking before closing leaves the preference false.
            SPHelperTemp.getInstance().setBoolean("key_idea_task_never_tip", isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    @Override
    protected int getDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The close button skips this block and goes straight to dismiss.
        if (view == obtainButton) {
            if (obtainListener != null) {
                obtainListener.onObtain();
            }
            // Click event parameters, with block_id and block_pos sent as empty strings.
            ArrayMap<String, String> param = new ArrayMap<>();
            param.put("page_type", "reading");
            param.put("page_name", "书籍阅读页");
            param.put("cli_res_type", "draw");
            param.put("block_type", "window");
            param.put("block_name", "想法任务弹窗");
            param.put("block_id", "");
            param.put("block_pos", "");
            BEvent.clickEvent(param, true, null);
        }
        // Runs for both buttons; dismiss() enters the hook, which ends in dismissDirectly.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    // Goes through the dialog hook, which updates the mid-draw ad state before the real dismiss.
    @Override
    public void dismiss() {
        IdeaTaskDilaog$_boostWeave.hookDismiss(this);
    }

    // Goes through the dialog hook, which prepares the mid-draw ad state before the real show.
    @Override
    public void show() {
        IdeaTaskDilaog$_boostWeave.hookShow(this);
    }

    /**
     * deleteSourceCheckBox is assigned only in onCreate, so this expects the dialog to have been
     * created. The close event is logged after the real dismiss and only when the box is ticked,
     * whatever closed the dialog. Example: obtain with the box ticked sends a draw event and then
     * a close event.
     */
    final void dismissDirectly() {
        super.dismiss();

        if (deleteSourceCheckBox.isChecked()) {
            ArrayMap<String, String> param = new ArrayMap<>();
            param.put("page_type", "reading");
            param.put("page_name", "书籍阅读页");
            param.put("cli_res_type", "close");
            param.put("block_type", "window");
            param.put("block_name", "想法任务弹窗");
            param.put("block_id", "");
            param.put("block_pos", "");
            BEvent.clickEvent(param, true, null);
        }
    }

    /**
     * The real Dialog.show, reached from the hook; calling show() here would re-enter it.
     */
    final void showDirectly() {
        super.show();
    }

    /**
     * Callback for the obtain button, run before the draw event is logged and before the dialog is
     * dismissed.
     */
    public interface IObtainListener {
        void onObtain();
    }
}
