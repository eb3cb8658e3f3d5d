/*
 * Collects a reader's note about a passage in a full-screen, bottom-gravity dialog, then hands the
 * trimmed text, the passage summary and a visibility flag to an IdeaSubmitListener. Callers build
 * an arguments Bundle with createArguments or createBaseArguments plus putBookInfo. The
 * constructor inflates the views, and onCreate reads that Bundle into fields and configures the
 * editor. showDialog2 sizes the window, schedules the editor reveal and attaches the cancel and
 * dismiss listeners. The close button, the back key and the editor's hide request all go through
 * onCloseRequested, while the editor's submit request goes through submitIdea and the account
 * check to submitAndDismiss. onlyForSelf is the shared visibility state that the permission
 * toggle, the editor and submission each read or overwrite.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.manager.ReadDialogManager;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import java.util.HashMap;

/**
 * 想法输入界面
 */
public class IdeaDialog extends Dialog {

    private ImageView closeButton;
    private TextView tintText;
    /**
     * 对于自己、对于所有人
     */
    private ImageView permissionIcon;
    /**
     * 笔记输入区域
     */
    private ZyEditText noteEditText;
    /**
     * Package-private so IdeaShowEditorTask can make it visible and focus its text field.
     */
    ZyEditorView editorView;
    /**
     * 对于自己、对于所有人
     */
    private TextView permissionText;
    /**
     * 原书文字
     */
    private TextView summaryText;
    private ViewGroup summaryLayout;
    private ViewGroup headLayout;
    private ViewGroup permissionLayout;
    private ScrollView centerLayout;
    private ViewGroup bottomLayout;
    private RelativeLayout rootLayout;
    private ViewGroup hintPanel;
    /**
     * Set to true by submitIdea and reset to false by every touch dispatch.
     */
    public boolean submitted;
    /**
     * Applied as the window animation in showDialog2 only when nonzero.
     */
    private int animationRes;
    private int gravity;
    /**
     * Resolved once in initViews and used by updatePermissionView for the self and everyone
     * labels.
     */
    private int selfTextColor;
    private int allTextColor;
    //管理笔记对于自己对于所有人可见
    private boolean onlyForSelf = defaultOnlyForSelf;
    /**
     * Package-private so the cancel and dismiss listeners can check the host type.
     */
    Activity activity;
    private IdeaSubmitListener callback;

    /**
     * Set from isOnlineBook in onCreate; false locks the note to self-only.
     */
    private boolean permissionEnabled = true;

    private String summary;
    private String hintText;
    /**
     * The initial editor content; onCloseRequested compares it with the current text to decide
     * whether to ask before closing.
     */
    private String originalText;
    private Bundle arguments;

    private boolean isPercentIdea;

    private static final boolean defaultOnlineBook = true;
    private static final String onlineBookKey = "onlineBook";

    /**
     * Read once when the class initializes, so later changes to the read config do not affect this
     * default.
     */
    private static final boolean defaultOnlyForSelf = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
    private static final String onlyForSelfKey = "OnlyForSelf";

    private static final String contentKey = "Content";
    private static final String summaryKey = "Summary";
    private static final String hintKey = "Hint";

    private static final String percentIdeaKey = "percentIdea";

    private static final String bookIdKey = "bookID";
    private static final String bookNameKey = "bookName";
    public interface IdeaSubmitListener {
        /**
         * note is the editor's formatted text trimmed, and summary is the value taken from the
         * arguments in onCreate.
         */
        void onSubmit(String note, String summary, boolean onlyForSelf);
    }

    /**
     * Views are inflated here, so the view fields exist before onCreate, but the arguments are
     * parsed only in onCreate.
     */
    public IdeaDialog(Activity context, IdeaSubmitListener callback, Bundle arguments) {
        super(context, R.style.DialogYesDimEnabled);
        this.activity = context;
        this.animationRes = R.style.Animation_menuAnim;
        this.gravity = Gravity.BOTTOM;
        this.callback = callback;
        this.arguments = arguments;
        initViews(context);
    }

    /**
     * Tracks the publish first, then requests dismissal, then calls back. The callback text is
     * read from editorView after the dismiss request.
     */
    private void submitAndDismiss() {
        uploadIdea();
        this.dismiss();
        if (callback != null) {
            callback.onSubmit(editorView.getViewEditText().getTextFormated().trim(), summary, onlyForSelf);
        }
    }

    /**
     * Calls Dialog.dismiss directly, bypassing the override below that routes through
     * DialogAdProxy.
     */
    final void dismissDialog() {
        super.dismiss();
    }

    /**
     * Window sizing, the delayed editor reveal and the open report happen only when the dialog is
     * not already showing. The listeners are reattached and super.show is attempted on every call.
     */
    final void showDialog2() {
        if (!isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = gravity;
            getWindow().setAttributes(lp);
            if (animationRes != 0)
                getWindow().setWindowAnimations(animationRes);
            // After 200 ms, IdeaShowEditorTask makes the editor visible and requests focus.
            rootLayout.postDelayed(new IdeaShowEditorTask(this), 200);
            reportOpenStatus();
        }
        setOnCancelListener(new IdeaCancelListener(this));
        setOnDismissListener(new IdeaDismissListener(this));
        try {
            // Calls Dialog.show directly, because the overridden show delegates to DialogAdProxy;
            // any exception is printed and swallowed.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A missing or non-numeric book id makes parseInt throw, and the catch then skips the event
     * without any notice.
     */
    private void uploadIdea() {
        try {
            SensorsDataHelper.trackCommentPublishClick(Integer.parseInt(getBookId(arguments)), getBookName(arguments),getCurrentPosition(arguments),editorView.getViewEditText().getTextFormated().trim());
        } catch (Exception e) {}
    }


    /**
     * Reports the popup with the book id, name and read position; any failure, including a bad id,
     * is ignored.
     */
    private void reportOpenStatus() {
        try {
            SensorsDataHelper.trackCommentEditPopup(Integer.parseInt(getBookId(arguments)), getBookName(arguments),getCurrentPosition(arguments));
        } catch (Exception e) {}
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Any click first hides a visible hint panel before acting.
            if (hintPanel != null && hintPanel.getVisibility() == View.VISIBLE) {
                hintPanel.setVisibility(View.INVISIBLE);
            }
            if (v == closeButton) {
                onCloseRequested();
            } else if (v == permissionLayout) {
                onlyForSelf = !onlyForSelf;
                updatePermissionView();
                HashMap<String, String> mHashMap = new HashMap<>();
                // The "privState" event logs tg "1" for self-only and "0" for visible to all,
                // using the value after the toggle.
                mHashMap.put("tg", onlyForSelf ? "1" : "0");
                BEvent.event("privState", mHashMap);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    /**
     * Builds on createBaseArguments and adds the hint, stored as "" when STR.isEmptyNull reports
     * it empty, plus the percent-idea flag.
     */
    public static Bundle createArguments(String summary, String hint, String content,
                                         boolean onlyForSelf, boolean onLineBook, boolean isPercentIdea) {
        Bundle data = createBaseArguments(summary, content, onlyForSelf, onLineBook);
        data.putString(hintKey, STR.isEmptyNull(hint) ? "" : hint);
        data.putBoolean(percentIdeaKey, isPercentIdea);
        return data;
    }

    /**
     * Content and summary are stored as "" when STR.isEmptyNull reports them empty, so these keys
     * are always written.
     */
    public static Bundle createBaseArguments(String summary, String content,
                                             boolean onlyForSelf, boolean onLineBook) {
        Bundle data = new Bundle();
        data.putString(contentKey, STR.isEmptyNull(content) ? "" : content);
        data.putString(summaryKey, STR.isEmptyNull(summary) ? "" : summary);
        data.putBoolean(onlyForSelfKey, onlyForSelf);
        data.putBoolean(onlineBookKey, onLineBook);
        return data;

    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {

        // Inflated with a null parent, so root layout params come from setContentView and not from
        // a container.
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_idea, null);
        setContentView(rootLayout);
        closeButton = (ImageView) findViewById(R.id.iv_idea_close);
        tintText = (TextView) findViewById(R.id.tv_content_tint);
        permissionIcon = (ImageView) findViewById(R.id.iv_for_permission);
        noteEditText = (ZyEditText) findViewById(R.id.share_edit_note);
        editorView = (ZyEditorView) findViewById(R.id.zyeditor_view);
        permissionText = (TextView) findViewById(R.id.tv_for_permission);
        summaryText = (TextView) findViewById(R.id.tv_edit_summary);
        summaryLayout = (ViewGroup) findViewById(R.id.ll_edit_summary);
        headLayout = (ViewGroup) findViewById(R.id.ll_head);
        permissionLayout = (ViewGroup) findViewById(R.id.ll_for_permission);
        centerLayout = (ScrollView) findViewById(R.id.center_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);
        // Entries 0 and 2 of the screen padding array become the left and right padding; top and
        // bottom stay zero.
        rootLayout.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, DiffShapeScreenUtil.getPaddingArray()[2], 0);
        editorView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The head, center and bottom sections start hidden, leaving only the editor area visible.
        findViewById(R.id.ll_head).setVisibility(View.GONE);
        findViewById(R.id.center_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        closeButton.setOnClickListener(clickListener);
        permissionLayout.setOnClickListener(clickListener);
        selfTextColor = context.getResources().getColor(R.color.color_A6222222);
        allTextColor = context.getResources().getColor(R.color.color_FF60a6f8);
    }

    /**
     * The data parameter is unused. The result is 0 unless the host is the TXT reader with a
     * non-null browser fragment.
     */
    private int getCurrentPosition(Bundle data) {
        if (activity instanceof Activity_BookBrowser_TXT) {
            BookBrowserFragment mFragment = ((Activity_BookBrowser_TXT) activity).getBookBrowserFragment();
            if (mFragment != null) {
                return mFragment.getReadPosition();
            }
        }
        return 0;
    }


    /**
     * Runs on every key, touch and trackball dispatch: it reapplies the layout flags and notifies
     * the host activity of user interaction.
     */
    private void refreshUserInteraction() {
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            getWindow().setAttributes(lp);
        }
        activity.onUserInteraction();
    }


    // update the permission state view
    private void updatePermissionView() {
        if (permissionEnabled) {
            if (onlyForSelf) {
                editorView.checkAndSetSuperStatus(View.GONE);
                permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
                permissionText.setTextColor(selfTextColor);
                permissionIcon.setImageResource(R.drawable.icon_for_self);
            } else {
                if (!TextUtils.isEmpty(originalText)) {
                    editorView.checkAndSetSuperStatus(View.GONE);
                } else {
                    editorView.checkAndSetSuperStatus(View.VISIBLE);
                }
                permissionText.setText(APP.getString(R.string.booklist_detail_for_all));
                permissionText.setTextColor(allTextColor);
                permissionIcon.setImageResource(R.drawable.icon_for_all);
            }
        } else {
            onlyForSelf = true;
            editorView.checkAndSetSuperStatus(View.GONE);
            permissionText.setText(APP.getString(R.string.booklist_detail_for_self));
            permissionIcon.setImageResource(R.drawable.icon_for_self);
        }

        // Disabling the layout makes taps on the toggle do nothing when permission is off.
        permissionLayout.setEnabled(permissionEnabled);
    }

    private String getBookName(Bundle data) {
        // Returns "" for a null bundle or a missing key; these values feed analytics and the
        // editor's initBEvent.
        return data != null ? data.getString(bookNameKey, "") : "";
    }

    private String getBookId(Bundle data) {
        return data != null ? data.getString(bookIdKey, "") : "";
    }

    /**
     * A null bundle is silently ignored, and the book info is then absent later.
     */
    public static void putBookInfo(Bundle data, String bookId, String bookName) {
        if (data != null) {
            data.putString(bookIdKey, bookId);
            data.putString(bookNameKey, bookName);
        }
    }

    private void onCloseRequested() {
        // The "idear_close" event is logged on every close request, even when the request only
        // hides the hint panel.
        BEvent.event("idear_close");
        if (hintPanel != null && hintPanel.getVisibility() == View.VISIBLE) {
            hintPanel.setVisibility(View.INVISIBLE);
        } else if (!originalText.equals(noteEditText.getTextFormated().trim())) {
            showConfirmDialog(APP.getString(R.string.abandon_change), APP.getString(R.string.dialog_idea_content_close),
                    R.array.alert_btn_d, new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
        } else {
            dismiss();
        }
    }

    /**
     * Re-enables TTS page turning on the reader's fragment, and does nothing for other hosts or a
     * null fragment.
     */
    final void restoreBrowserState() {
        if (activity instanceof Activity_BookBrowser_TXT) {
            if (((Activity_BookBrowser_TXT) activity).getBookBrowserFragment() != null) {
                ((Activity_BookBrowser_TXT) activity).getBookBrowserFragment().setTtsPageTurnEnabled(true);
            }
        }
    }

    /**
     * Forwards host lifecycle and window-mode changes to the editor, which this dialog does not
     * observe itself.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        editorView.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void resumeEditor() {
        editorView.onResume();
    }

    public void pauseEditor() {
        editorView.onPause();
    }

    public void setCallback(IdeaSubmitListener callback) {
        this.callback = callback;
    }

    /**
     * Logs "idear_complete" and settles the visibility. The account helper then chooses one of
     * three paths: login submits as is, selfOnly forces self-only before submitting, and the
     * failure runnable shows a no-network toast.
     */
    public void submitIdea() {
        submitted = true;
        HashMap<String, String> mHashMap = new HashMap<>();
        // tg is 1 when the trimmed note is non-empty and 0 otherwise.
        int privacyState = noteEditText.getTextFormated().trim().length() > 0 ? 1 : 0;
        mHashMap.put("tg", privacyState + "");
        mHashMap.put("uname", Account.getInstance().getUserName());
        BEvent.event("idear_complete", mHashMap);
        // In portrait the editor's own permission control decides visibility; in landscape the
        // value set by the toggle stays.
        if (!ZyEditorHelper.isLandscape()) {
            if (editorView != null) {
                onlyForSelf = editorView.getIdeaPermissionStatus();
            }
        }

        Runnable login = new Runnable() {
            @Override
            public void run() {
                // 登录成功，直接提交。
                submitAndDismiss();
            }
        };

        Runnable selfOnly = new Runnable() {
            @Override
            public void run() {
                // 提交为仅对自己可见。
                onlyForSelf = true;
                // The self-only choice is also recorded in ReadDialogManager, not only on this
                // dialog.
                ReadDialogManager.getInstance().setIdeaOnlyForSelf(true);
                submitAndDismiss();
            }
        };

        AccountHelper.checkLoginAndPhone("idea", login, new Runnable() {

            @Override
            public void run() {
                APP.showToast(APP.getString(R.string.no_net_tip));
            }
        }, APP.getString(R.string.dialog_idea_content_login), APP.getString(R.string.dialog_idea_content_phone),
                editorView.getViewEditText().getTextFormated().trim(), selfOnly);
    }

    /**
     * Pushes the visibility into the editor, forcing self-only first when permission is disabled,
     * so the editor never shows visible to all for a disabled book.
     */
    public void applyPermissionState() {
        if (!permissionEnabled) {
            onlyForSelf = true;
        }
        editorView.setIdeaPermissionStatus(onlyForSelf);
        editorView.setIdeaPermissionStatusEnable(permissionEnabled);
    }

    public boolean isOnlyForSelf(Bundle data) {
        // A null bundle or a missing key falls back to the configured default.
        return data == null ? defaultOnlyForSelf : data.getBoolean(onlyForSelfKey, defaultOnlyForSelf);
    }

    public boolean isPercentIdea(Bundle data) {
        return data != null ? data.getBoolean(percentIdeaKey, false) : false;
    }

    public boolean isOnlineBook(Bundle data) {
        // When unset, the book counts as online, which keeps the permission toggle enabled.
        return data != null ? data.getBoolean(onlineBookKey, defaultOnlineBook) : defaultOnlineBook;
    }

    public String getSummary(Bundle data) {
        // Only a null bundle gives "". A bundle missing the key gives null, although
        // createBaseArguments always writes this key.
        return data == null ? "" : data.getString(summaryKey);
    }

    public String getContent(Bundle data) {
        return data == null ? "" : data.getString(contentKey);
    }

    public String getHint(Bundle data) {
        // createBaseArguments does not write the hint, so a bundle built only by it yields null
        // here.
        return data == null ? "" : data.getString(hintKey);
    }

    /**
     * Only submit does anything; the image and book insertion callbacks are no-ops.
     */
    ZyEditorHelper.IInteractListener editorListener = new ZyEditorHelper.IInteractListener() {
        @Override
        public void submit(ZyEditorView editorView, String content) {
            submitIdea();
        }

        @Override
        public void insertImg(ZyEditorView editorView) {
        }

        @Override
        public void insertBook(ZyEditorView editorView, String editContent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            getWindow().setAttributes(lp);
        }
        // The fields must be read from arguments before the editor calls below, which depend on
        // them.
        summary = getSummary(arguments);
        hintText = getHint(arguments);
        originalText = getContent(arguments);
        permissionEnabled = isOnlineBook(arguments);
        onlyForSelf = isOnlyForSelf(arguments);
        isPercentIdea = isPercentIdea(arguments);

        editorView.initHalfControlBar(4, 200, editorListener);
        // Percent ideas get no summary in the editor, although summary is still passed to the
        // submit callback.
        editorView.setContentSummary(isPercentIdea ? null : summary);
        editorView.setEditTextHintAndText(originalText, hintText);
        editorView.setUIListener(new ZyEditorHelper.IUIListener() {
            @Override
            public void show(int viewStyle, int maxLength) {

            }

            @Override
            public void hide() {
                // The editor's hide request follows the same confirm-before-close path as the
                // close button.
                onCloseRequested();
            }
        });
        applyPermissionState();
        editorView.initBEvent(getBookId(arguments), getBookName(arguments), 4);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed so it cannot bypass the unsaved-changes confirmation.
                onCloseRequested();
                return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        refreshUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch clears submitted, so it stays true only until the next touch after submitIdea.
        submitted = false;
        refreshUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        refreshUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    public void showConfirmDialog(String title, String message, int btnRes, final Runnable onConfirm) {
        // Shows nothing when the host is not an ActivityBase, and onConfirm then never runs.
        if (activity != null && activity instanceof ActivityBase) {
            ((ActivityBase) activity).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {

                @Override
                public void onEvent(int eventId, Object msg) {
                    // Only event id 11 runs onConfirm; every other id is ignored.
                    if (onConfirm != null && eventId == 11) {
                        onConfirm.run();
                    }
                }
            });
            ((ActivityBase) activity).getAlertDialogController().showDialog(activity, message, title, btnRes);
        }
    }

    @Override
    public void dismiss() {
        // Does not call Dialog.dismiss itself; dismissDialog is the direct path.
        DialogAdProxy.onDialogDismiss(this);
    }


    @Override
    public void show() {
        // Does not call Dialog.show itself; showDialog2 contains the real showing logic.
        DialogAdProxy.onDialogShow(this);
    }

}
