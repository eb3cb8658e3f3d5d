/*
 * Shows a full-screen, bottom-anchored dialog with a rich editor for posting a comment on a book
 * chapter. Callers build a Bundle with createArguments or createBundle plus putBookInfo and pass
 * it to the constructor, which inflates the layout; onCreate then loads the summary, hint and
 * content from that Bundle into the editor. The editor's submit callback runs checkAndSubmit,
 * which rejects empty text and then goes through a login and phone-binding check before
 * submitComment sends the request over HttpChannel. On a success code the dialog broadcasts the
 * posted comment, hands the parsed data to the OnSubmitListener and dismisses itself.
 * dismissInternal detaches the editor's layout listener and clears the ReadDialogManager task.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.comment.ChapterNotifyData;
import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.manager.ReadDialogManager;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterCommentDialog extends Dialog
{

    public static final String HINT_KEY = "Hint";
    public static final String BOOK_ID_KEY = "bookID";
    private static final String BOOK_NAME_KEY = "bookName";
    public static final String CHAPTER_ID_KEY = "chapterId";
    private static final String ONLY_FOR_SELF_KEY = "OnlyForSelf";
    private static final String ONLINE_BOOK_KEY = "onlineBook";
    private static final String SUMMARY_KEY = "Summary";
    private static final String CONTENT_KEY = "Content";
    /**
     * Read once when the class loads. isOnlyForSelf uses it as the fallback when the Bundle is
     * null or lacks the key.
     */
    private static final boolean ENABLE_SEND_IDEA_ONLY_FOR_SELF = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
    private static final boolean DEFAULT_ONLY_FOR_SELF = true;
    private ViewGroup bottomLayout;
    private ImageView closeButton;
    private ZyEditorView editorView;
    private ZyEditText shareEditText;
    private RelativeLayout rootLayout;

    private int animationStyle;
    private String summary;
    private TextView summaryView;
    private String hintText;
    private String contentText;
    private ViewGroup summaryLayout;
    private ScrollView centerLayout;

    /**
     * Package-private. DialogDismissListener calls it on every dismissal, and it may be null.
     */
    OnDismissListener dismissListener;
    private OnSubmitListener submitListener;
    private TextView tintView;
    private int gravity;

    /**
     * Used for the nickname flow, alerts, navigation-bar handling and onUserInteraction.
     * notifyUserInteraction dereferences it without a null check, so it must be non-null while the
     * dialog receives input.
     */
    Activity ownerActivity;

    private Bundle arguments;
    /**
     * dispatchTouchEvent resets this to false on every touch event.
     */
    public boolean touchInProgress;

    View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {
            // Only the close button leads to closing; any other view attached to this listener is
            // just tracked.
            if (v == closeButton)
            {
                onCloseClick();
            }
            // Runs for every click, whichever branch was taken.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Only submit has behavior. The book and image insert callbacks are empty, so those editor
     * actions do nothing in this dialog.
     */
    ZyEditorHelper.IInteractListener interactListener = new ZyEditorHelper.IInteractListener()
    {

        @Override
        public void insertBook(ZyEditorView view, String ideaBookId)
        {

        }

        @Override
        public void insertImg(ZyEditorView view)
        {

        }

        @Override
        public void submit(ZyEditorView view, String ideaStatus)
        {
            checkAndSubmit();
        }
    };

    /**
     * The dim-enabled style, the menu animation and bottom gravity are stored here and applied
     * later by showInternal. Views are inflated right away, so editorView exists before onCreate
     * and before resumeEditor or pauseEditor. The Bundle is kept by reference and read again at
     * submit time.
     */
    public ChapterCommentDialog(Activity activity, OnSubmitListener listener, Bundle arguments)
    {
		super(activity, R.style.DialogYesDimEnabled);
        this.ownerActivity = activity;
        animationStyle = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        submitListener = listener;
        this.arguments = arguments;
        initViews(activity);
    }

    private void submitWithLoginCheck()
    {
        // Run when the account check passes; it performs the actual request.
        final Runnable success = new Runnable()
        {
            @Override
            public void run()
            {
                submitComment();
            }
        };
        final Runnable fail = new Runnable()
        {
            @Override
            public void run()
            {
                APP.showToast(APP.getString(R.string.editor_submit_fail));
            }
        };
        // Passes the success runnable, a no-network toast runnable, the login and bind-phone
        // prompt strings, the trimmed editor text and the fail runnable. AccountHelper decides
        // which runnable runs.
        AccountHelper.checkLoginAndBindPhone("chapComment", success, new Runnable()
        {
            @Override
            public void run()
            {
                APP.showToast(APP.getString(R.string.no_net_tip));
            }
        }, APP.getString(R.string.account_loginphone), APP.getString(R.string.account_bindphone), editorView.getViewEditText().getTextFormated().trim(), fail);
    }

    private void submitComment()
    {
        // Builds a new channel for each call, so every retry from the nickname flow sends its own
        // request.
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel arg0, int arg1, Object arg2)
            {
                switch (arg1)
                {
                    // network error
                    case 0:
                        APP.showToast(APP.getString(R.string.no_net_tip));
                        break;
                    // response received
                    case 5:
                        try
                        {
                            // The raw response text is parsed as JSON. A malformed body falls into
                            // the JSONException branch, which reports failure and shows a generic
                            // toast.
                            JSONObject result = new JSONObject(arg2.toString());
                            // optInt yields 0 when "code" is absent, so a body with no code takes
                            // the success branch.
                            int code = result.optInt("code");
                            if (code == 0)
                            {
                                if (ReadDialogManager.getInstance().isSuperEditor())
                                {
                                    APP.showToast(R.string.editor_super_submit_success);
                                } else
                                {
                                    APP.showToast("章评发布成功");
                                }
                                // The same response text is parsed a second time into
                                // ChapterNotifyData for the submit listener.
                                final ChapterNotifyData notifyData = ChapterNotifyData.parse(arg2.toString());

                                // 发送本地广播
                                Intent intent = new Intent();
                                intent.setAction("dj.action.topic.chap.comment.publish");
                                intent.putExtra("param_comment_book_id", getBookId(arguments));
                                // The broadcast carries the chapter id as an int from
                                // parseChapterId, which is -1 when the id is missing or not
                                // numeric. The request itself sends the raw string.
                                intent.putExtra("param_comment_chap_id", parseChapterId(arguments));
                                // The editor is read again at response time, so the broadcast
                                // reflects the editor's text at that moment.
                                intent.putExtra("param_comment_content", editorView.getViewEditText().getTextFormated().trim());
                                intent.putExtra("param_json", result.optString("body"));
                                PluginRely.sendLocalBroadcast(intent);

                                // Only the listener call is posted via runOnUiThread. The toast,
                                // broadcast and dismiss around it run directly inside the HTTP
                                // callback.
                                PluginRely.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (submitListener != null)
                                        {
                                            submitListener.onSubmit(notifyData);
                                        }
                                    }
                                });

                                dismiss();

                            } else if (code == 53007)
                            {
                                // For this code the owner activity's nickname-change flow is
                                // opened. Both runnables call submitComment again, so the same
                                // comment is resent whichever way that flow finishes.
                                MineRely.changeNickName(ownerActivity, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        submitComment();
                                    }
                                }, new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        submitComment();
                                    }
                                });
                            } else
                            {
                                // Any other non-zero code marks the submit as failed in
                                // ReadDialogManager and shows the server's "msg" text.
                                ReadDialogManager.getInstance().onSubmitFailed(true);
                                PluginRely.showToast(result.optString("msg"));
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            ReadDialogManager.getInstance().onSubmitFailed(true);
                            PluginRely.showToast("提交失败");
                        }
                        break;
                }
            }
        });
        // A task id of 0 means no task, and only a non-zero id is added as "taskId".
        int taskId = ReadDialogManager.getInstance().getTaskId();
        Map<String, String> params = new HashMap<>();
        params.put("bid", getBookId(arguments));
        params.put("usr", PluginRely.getUserName());

        // addSignParam receives the map holding only bid and usr. chapterId, content and taskId
        // are added afterwards, so moving them above this call would change what it sees.
        PluginRely.addSignParam(params);

        params.put("chapterId", getChapterId(arguments));
        params.put("content", editorView.getViewEditText().getTextFormated().trim());
        if (taskId != 0)
        {
            params.put("taskId", taskId + "");
        }
        // The whole map is turned into a query string by QueryStringBuilder with "usr" as its
        // extra argument. The string is appended to the comment-add endpoint and passed through
        // appendURLParam.
        String url = PluginRely.appendURLParam(URL.URL_CHAP_COMMENT_ADD + QueryStringBuilder.buildQuery(params, "usr"));
        LOG.I("GZGZ_VIDEO", "章评评论:" + url);
        // The reply comes back through the listener set above, case 5 on a response and case 0 on
        // a network error.
        channel.getUrlString(url);
    }

    /**
     * The overridden dismiss routes here, so every closing path does this cleanup: close button,
     * back key, editor hide and successful submit. The order is dismiss first, then removing the
     * editor's layout listener, then clearing the pending task id.
     */
    final void dismissInternal()
    {
        super.dismiss();
        if (editorView != null)
        {
            editorView.removeLayoutListener();
        }
        ReadDialogManager.getInstance().clearTask();
    }

    /**
     * Window size, gravity and animation are set only when the dialog is not already showing. The
     * cancel and dismiss listeners are replaced on every call. Exceptions from super.show are
     * caught and printed, so a failed show does not propagate to the caller.
     */
    final void showInternal()
    {
        if (!isShowing())
        {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = gravity;
            window.setAttributes(lp);
            if (animationStyle != 0)
            {
                window.setWindowAnimations(animationStyle);
            }
        }
        setOnCancelListener(new DialogCancelListener());
        setOnDismissListener(new DialogDismissListener());
        try
        {
            super.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void checkAndSubmit()
    {
        // Empty text stops here with a toast and never reaches the login check.
        if (TextUtils.isEmpty(editorView.getViewEditText().getText().toString()))
        {
            PluginRely.showToast("没输入文字");
            return;
        }

        submitWithLoginCheck();
    }

    /**
     * Adds the hint on top of createBundle. Book id and name are not included; callers add them
     * with putBookInfo, and the chapter id goes under the public CHAPTER_ID_KEY.
     */
    public static Bundle createArguments(String summary, String hintText, String contentText, boolean onlyForSelf, boolean onlineBook)
    {
        Bundle arguments = createBundle(summary, contentText, onlyForSelf, onlineBook);
        arguments.putString(HINT_KEY, STR.isEmptyNull(hintText) ? "" : hintText);
        return arguments;
    }

    public static Bundle createBundle(String summary, String contentText, boolean onlyForSelf, boolean onlineBook)
    {
        Bundle arguments = new Bundle();
        // Null or empty inputs are stored as "" so the getters get a string when the key was set
        // through this builder.
        arguments.putString(CONTENT_KEY, STR.isEmptyNull(contentText) ? "" : contentText);
        arguments.putString(SUMMARY_KEY, STR.isEmptyNull(summary) ? "" : summary);
        arguments.putBoolean(ONLY_FOR_SELF_KEY, onlyForSelf);
        arguments.putBoolean(ONLINE_BOOK_KEY, onlineBook);
        return arguments;
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context)
    {
        // Inflated with no parent, which the SuppressLint annotation covers. The root becomes the
        // content view, so the findViewById calls below search it.
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_chap_comment, null);

        setContentView(rootLayout);
        closeButton = (ImageView) findViewById(R.id.iv_idea_close);
        tintView = (TextView) findViewById(R.id.tv_content_tint);
        shareEditText = (ZyEditText) findViewById(R.id.share_edit_note);
        editorView = (ZyEditorView) findViewById(R.id.zyeditor_view);
        summaryView = (TextView) findViewById(R.id.tv_edit_summary);
        summaryLayout = (ViewGroup) findViewById(R.id.ll_edit_summary);
        centerLayout = (ScrollView) findViewById(R.id.center_layout);
        bottomLayout = (ViewGroup) findViewById(R.id.ll_bottom);
        //为全面屏设置 paddingleft和paddingright
        rootLayout.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, DiffShapeScreenUtil.getPaddingArray()[2], 0);

        // Changes the editor's existing LayoutParams object in place so it sizes to its content.
        ViewGroup.LayoutParams editorParams = editorView.getLayoutParams();
        editorParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The header, centre scroll area and bottom bar are hidden, leaving the editor and the
        // close button as the visible parts of the layout.
        findViewById(R.id.ll_head).setVisibility(View.GONE);
        findViewById(R.id.center_layout).setVisibility(View.GONE);
        findViewById(R.id.ll_bottom).setVisibility(View.GONE);

        closeButton.setOnClickListener(closeClickListener);
    }

    public String getHint(Bundle arguments)
    {
        // Gives "" for a null Bundle. Otherwise the stored value is returned as is.
        return arguments == null ? "" : arguments.getString(HINT_KEY);
    }

    public String getContent(Bundle arguments)
    {
        return arguments == null ? "" : arguments.getString(CONTENT_KEY);
    }

    private String getBookId(Bundle arguments)
    {
        // Both a null Bundle and a missing key give "".
        return arguments != null ? arguments.getString(BOOK_ID_KEY, "") : "";
    }

    private String getBookName(Bundle arguments)
    {
        return arguments != null ? arguments.getString(BOOK_NAME_KEY, "") : "";
    }

    private String getChapterId(Bundle arguments)
    {
        return arguments != null ? arguments.getString(CHAPTER_ID_KEY, "") : "";
    }


    /**
     * Example: "123" gives 123, while "", "abc", a missing key or a null Bundle all give -1. Parse
     * errors such as overflow are caught and also give -1.
     */
    private int parseChapterId(Bundle bundle)
    {
        if (bundle != null)
        {
            String chapId = bundle.getString(CHAPTER_ID_KEY, "");
            if (!TextUtils.isEmpty(chapId))
            {
                try
                {
                    int id = Integer.parseInt(chapId);
                    return id;
                } catch (Exception e)
                {
                    return -1;
                }
            }
        }
        return -1;
    }

    public boolean isOnlineBook(Bundle arguments)
    {
        // Counts as online unless the Bundle explicitly holds false.
        return arguments != null ? arguments.getBoolean(ONLINE_BOOK_KEY, true) : true;
    }


    public boolean isOnlyForSelf(Bundle arguments)
    {
        // The Bundle value wins; the config flag is used only when the Bundle or the key is
        // missing.
        return arguments == null ? ENABLE_SEND_IDEA_ONLY_FOR_SELF : arguments.getBoolean(ONLY_FOR_SELF_KEY, ENABLE_SEND_IDEA_ONLY_FOR_SELF);
    }

    public String getSummary(Bundle arguments)
    {
        return arguments == null ? "" : arguments.getString(SUMMARY_KEY);
    }

    public static void putBookInfo(Bundle arguments, String bookId, String bookName)
    {
        // A null Bundle is ignored without error.
        if (arguments != null)
        {
            arguments.putString(BOOK_ID_KEY, bookId);
            arguments.putString(BOOK_NAME_KEY, bookName);
        }
    }

    /**
     * Shared close path for the close button, the back key and the editor's hide callback. It logs
     * the close event, then dismisses.
     */
    private void onCloseClick()
    {
        BEvent.event("idear_close");
        dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        notifyUserInteraction();
        return super.dispatchKeyEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        touchInProgress = false;
        notifyUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev)
    {
        notifyUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * Called on every key, touch and trackball event. It sets the same window flags as onCreate
     * and forwards the event to the owner activity's onUserInteraction, so the activity sees input
     * while the dialog has focus.
     */
    private void notifyUserInteraction()
    {
        if (getWindow() != null)
        {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= 65536 | 256;
            getWindow().setAttributes(params);
        }
        ownerActivity.onUserInteraction();
    }

    /**
     * Does nothing unless the owner is an ActivityBase. The runnable runs only when the footer
     * event equals 11; every other event, and a null runnable, is ignored.
     */
    public void showAlert(String message, String title, int result, final Runnable runnable)
    {
        if (ownerActivity != null && ownerActivity instanceof ActivityBase)
        {
            ((ActivityBase) ownerActivity).getAlertDialogController().setListenerResult(new IDefaultFooterListener()
            {
                @Override
                public void onEvent(int event, Object obj)
                {
                    if (runnable != null)
                    {
                        if (event == 11)
                        {
                            runnable.run();
                        }
                    }

                }
            });
            ((ActivityBase) ownerActivity).getAlertDialogController().showDialog(ownerActivity, title, message, result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applies the same flag combination that notifyUserInteraction sets again on each input
        // event.
        if (getWindow() != null)
        {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= 65536 | 256;
            getWindow().setAttributes(params);
        }

        // The text fields are read here, not in the constructor, so changes to the Bundle before
        // the dialog is first created are picked up.
        summary = getSummary(arguments);
        hintText = getHint(arguments);
        contentText = getContent(arguments);
        editorView.initHalfControlBar(9, 200, interactListener);
        // The editor hiding itself is treated like a close click, so the dialog is dismissed with
        // it.
        editorView.setUIListener(new ZyEditorHelper.IUIListener()
        {
            @Override
            public void hide()
            {
                onCloseClick();
            }

            @Override
            public void show(int position, int height)
            {
            }
        });

        // Content is passed first and hint second; both may be "" from the builders.
        editorView.setEditTextHintAndText(contentText, hintText);
        editorView.initBEvent(getBookId(arguments), getBookName(arguments), 9);
        editorView.setVisibility(View.VISIBLE);
    }

    public interface OnSubmitListener
    {
        void onSubmit(ChapterNotifyData notifyData);

    }

    public interface OnDismissListener
    {
        void onDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed here and goes through onCloseClick, bypassing the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onCloseClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the navigation bar again when the owner is the TXT reader activity.
     */
    private class DialogCancelListener implements DialogInterface.OnCancelListener
    {

        @Override
        public void onCancel(DialogInterface dialog)
        {
            if (ownerActivity != null && ownerActivity instanceof Activity_BookBrowser_TXT)
            {
                SystemBarUtil.closeNavigationBar(ownerActivity);
            }
        }
    }


    /**
     * Notifies the external dismiss listener first, then applies the same navigation-bar step as
     * the cancel listener.
     */
    private class DialogDismissListener implements DialogInterface.OnDismissListener
    {

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            if (dismissListener != null)
            {
                dismissListener.onDismiss();
            }

            if (ownerActivity != null && ownerActivity instanceof Activity_BookBrowser_TXT)
            {
                SystemBarUtil.closeNavigationBar(ownerActivity);
            }
        }
    }

    /**
     * Forwards to the editor. editorView is set in the constructor, so this is usable right after
     * construction.
     */
    public void resumeEditor()
    {
        editorView.onResume();
    }

    public void pauseEditor()
    {
        editorView.onPause();
    }

    /**
     * Routed through dismissInternal so external callers get the same cleanup as internal paths.
     */
    @Override
    public void dismiss()
    {
        this.dismissInternal();
    }

    /**
     * Routed through showInternal so the window setup and listeners are in place before showing.
     */
    @Override
    public void show()
    {
        this.showInternal();
    }

    /**
     * Passes the multi-window state straight to the editor.
     */
    public void onMultiWindowChanged(boolean inMultiWindowMode)
    {
        editorView.onMultiWindowModeChanged(inMultiWindowMode);
    }

    public void setDismissListener(OnDismissListener onDismissListener)
    {
        this.dismissListener = onDismissListener;
    }

    /**
     * Replaces the constructor's listener. The field is read when a success response arrives, so a
     * change made after submitting still takes effect.
     */
    public void setSubmitListener(OnSubmitListener submitListener)
    {
        this.submitListener = submitListener;
    }

}
