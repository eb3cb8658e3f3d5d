/*
 * Builds its children in code: an optional two-line summary, a ZyEditText, a 48dp control bar and
 * an emoji panel that stays gone until toggled. Typing refreshes the counter through the text
 * watcher, the send button passes the formatted text to the interact listener, and the emoji
 * button swaps between the soft keyboard and the panel. Two flags, mEmotShowing and
 * mKeyboardShowing, track which of them is up. A global layout listener added in onResume detects
 * the keyboard, and both paths report to the UI listener through show or hide. Hosts pair onResume
 * with removeLayoutListener and call onPause to save the text.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorEmotView;

import java.util.HashMap;

/**
 * The comment / idea editor: an optional quoted summary, the edit text, a control bar (emoji,
 * "only me", word count, send) and the emoji panel. The host sets it up for its input place with
 * one of the initControlBar methods and gets the text through {@link ZyEditorHelper.IInteractListener}.
 */
public class ZyEditorView extends LinearLayout {

    /** 控制条样式 */
    public static final int MODE_FULLSCREEN = 0;
    public static final int MODE_HALF = 1;
    public static final int MODE_NOT_FULLSCREEN = 2;

    private TextView mSummaryView;
    private ZyEditText mEditText;
    private LinearLayout mControlBar;
    private TextView mEmotButton;
    private CheckBox mPermissionBox;
    private TextView mCountView;
    private TextView mSendButton;
    private ZyEditorEmotView mEmotView;

    private ZyEditorHelper.IUIListener mUIListener;
    private ZyEditorHelper.IInteractListener mInteractListener;
    /**
     * Stays ENTRANCE_ALL until a setup method runs. The same value is also given to the panel as
     * the emoji type and used as the key when onPause saves the text.
     */
    private int mEntrance = ZyEditorHelper.ENTRANCE_ALL;
    /**
     * A value of zero or less means there is no counter, and this view sets no length limit.
     */
    private int mMaxCount;
    private int mMode = MODE_FULLSCREEN;
    private boolean mInMultiWindow;
    /**
     * True while the emoji panel is open; only toggleEmot and hideEmot change it.
     */
    private boolean mEmotShowing;
    /**
     * Holds the last keyboard state checkKeyboard saw; hideEmot reads it to skip the host's hide
     * while the keyboard is up.
     */
    private boolean mKeyboardShowing;
    /**
     * Holds the reply target; a change clears the typed text in updateEditTextHint.
     */
    private String mParentId;
    private String mBookId;
    private String mBookName;
    private String mTopicId;
    private String mTopicDes;
    private boolean mCanUploadImg;
    /**
     * Non-null exactly while the listener is registered, so onResume never adds a second one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public ZyEditorView(Context context) {
        super(context);
        init(context);
    }

    public ZyEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        float density = getResources().getDisplayMetrics().density;
        // 12dp in pixels, used for all inner padding.
        int padding = (int) (12 * density);

        mSummaryView = new TextView(context);
        mSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mSummaryView.setTextColor(0xFF999999);
        mSummaryView.setMaxLines(2);
        mSummaryView.setEllipsize(TextUtils.TruncateAt.END);
        mSummaryView.setPadding(padding, padding, padding, 0);
        mSummaryView.setVisibility(GONE);
        addView(mSummaryView);

        mEditText = new ZyEditText(context);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setGravity(Gravity.TOP | Gravity.START);
        mEditText.setBackground(null);
        mEditText.setPadding(padding, padding, padding, padding);
        mEditText.setMinLines(3);
        mEditText.setMaxLines(8);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Every edit refreshes the counter and the send button.
        mEditText.setZyTextWatcher(new ZyEditText.EditorTextListener() {
            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mControlBar = new LinearLayout(context);
        mControlBar.setOrientation(HORIZONTAL);
        mControlBar.setGravity(Gravity.CENTER_VERTICAL);
        mControlBar.setPadding(padding, 0, padding, 0);
        // The bar has a fixed 48dp height, and getControlBarHeight falls back to it before layout.
        addView(mControlBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));

        mEmotButton = new TextView(context);
        mEmotButton.setText(R.string.editor_emot);
        mEmotButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mEmotButton.setPadding(0, 0, padding, 0);
        mEmotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmot();
            }
        });
        mControlBar.addView(mEmotButton);

        mPermissionBox = new CheckBox(context);
        mPermissionBox.setText(R.string.editor_only_self);
        mPermissionBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mPermissionBox.setVisibility(GONE);
        mControlBar.addView(mPermissionBox);

        View space = new View(context);
        // A zero-width spacer with weight 1 pushes the counter and the send button to the right
        // end.
        mControlBar.addView(space, new LayoutParams(0, 1, 1f));

        mCountView = new TextView(context);
        mCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mCountView.setTextColor(0xFF999999);
        mCountView.setPadding(0, 0, padding, 0);
        mControlBar.addView(mCountView);

        mSendButton = new TextView(context);
        mSendButton.setText(R.string.editor_submit);
        mSendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSendButton.setTextColor(0xFFE8554D);
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInteractListener != null) {
                    // Sends the formatted text, not the raw Editable; nothing is sent while no
                    // interact listener is set.
                    mInteractListener.submit(ZyEditorView.this, mEditText.getTextFormated());
                }
            }
        });
        mControlBar.addView(mSendButton);

        mEmotView = new ZyEditorEmotView(context);
        mEmotView.setVisibility(GONE);
        // The panel height comes from ZyEditorHelper.getKeyboardHeight and is read again in
        // onConfigurationChanged.
        addView(mEmotView, new LayoutParams(LayoutParams.MATCH_PARENT, ZyEditorHelper.getKeyboardHeight()));
        // Runs while mMaxCount is still 0, so the counter starts empty.
        updateCount();
    }

    /**
     * With a limit of 500 and 12 characters the counter reads "12/500" and send is enabled; at 0
     * characters send is disabled. Without a limit the counter is cleared and the send button
     * keeps its enabled state.
     */
    private void updateCount() {
        if (mMaxCount > 0) {
            mCountView.setText(mEditText.getLengthFormated() + "/" + mMaxCount);
            mSendButton.setEnabled(mEditText.getLengthFormated() > 0);
        } else {
            mCountView.setText("");
        }
    }

    /**
     * Shared by the three initControlBar variants, which differ only in mode; the topic variant
     * stores its extra fields before this runs. A non-positive maxCount leaves the field's length
     * limit as it was.
     */
    private void setup(int entrance, int maxCount, ZyEditorHelper.IInteractListener listener, int mode) {
        mEntrance = entrance;
        mMaxCount = maxCount;
        mMode = mode;
        mInteractListener = listener;
        if (maxCount > 0) {
            mEditText.setMaxLength(maxCount);
        }
        mEmotView.setEmotType(entrance);
        updateCount();
    }

    /** 全屏样式的控制条 */
    public void initControlBar(int entrance, int maxCount, ZyEditorHelper.IInteractListener listener) {
        setup(entrance, maxCount, listener, MODE_FULLSCREEN);
    }

    /** 半屏样式（阅读页想法、章评） */
    public void initHalfControlBar(int entrance, int maxCount, ZyEditorHelper.IInteractListener listener) {
        setup(entrance, maxCount, listener, MODE_HALF);
    }

    /**
     * 非全屏的话题评论
     *
     * @param canUploadImg 允许插入图片
     */
    public void initControlBarNotFullScreen(int entrance, int maxCount, boolean canUploadImg, String topicId, String topicDes,
                                            ZyEditorHelper.IInteractListener listener) {
        mCanUploadImg = canUploadImg;
        mTopicId = topicId;
        mTopicDes = topicDes;
        setup(entrance, maxCount, listener, MODE_NOT_FULLSCREEN);
    }

    public int getEntrace() {
        return mEntrance;
    }

    public int getControlBarHeight() {
        // The measured height is 0 before layout, so the 48dp layout-param height is returned
        // until then.
        return mControlBar.getHeight() > 0 ? mControlBar.getHeight() : mControlBar.getLayoutParams().height;
    }

    public boolean isModeFullScreen() {
        return mMode == MODE_FULLSCREEN;
    }

    /** 书内想法 */
    public boolean isIdeaInBook() {
        // This depends only on the entrance passed to setup, not on initBEvent.
        return mEntrance == ZyEditorHelper.ENTRANCE_IDEA;
    }

    public boolean isInMultiWindowMode() {
        return mInMultiWindow;
    }

    public String getIdeaBookId() {
        // Returns an empty string until initBEvent supplies a book id.
        return mBookId == null ? "" : mBookId;
    }

    public ZyEditText getViewEditText() {
        return mEditText;
    }

    public void setUIListener(ZyEditorHelper.IUIListener listener) {
        mUIListener = listener;
    }

    public void setInteractListener(ZyEditorHelper.IInteractListener listener) {
        mInteractListener = listener;
    }

    /**
     * @param parentId 回复的对象，变化时清空输入
     */
    public void updateEditTextHint(String parentId, String hint) {
        // TextUtils.equals treats two nulls as equal, so repeated calls with the same or a null
        // parent keep the typed text and change only the hint.
        if (!TextUtils.equals(parentId, mParentId)) {
            mParentId = parentId;
            mEditText.setText("");
        }
        mEditText.setHint(hint);
    }

    public void setEditTextHintAndText(String text, String hint) {
        mEditText.setHint(hint);
        // An empty or null text keeps whatever is already typed.
        if (!TextUtils.isEmpty(text)) {
            mEditText.setTextFormated(text);
        }
        updateCount();
    }

    /** 划线原文 */
    public void setContentSummary(String summary) {
        mSummaryView.setText(summary);
        mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    /** 记录埋点用的书籍信息 */
    public void initBEvent(String bookId, String bookName, int entrance) {
        // These are stored before the event is sent; getIdeaBookId reads mBookId.
        mBookId = bookId;
        mBookName = bookName;
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", bookId);
        map.put("type", String.valueOf(entrance));
        BEvent.event("editor_show", map);
    }

    /** “仅自己可见” */
    public void setIdeaPermissionStatus(boolean onlySelf) {
        // The box is hidden from init until this is called, so it shows only for hosts that set a
        // status.
        mPermissionBox.setVisibility(VISIBLE);
        mPermissionBox.setChecked(onlySelf);
    }

    public void setIdeaPermissionStatusEnable(boolean enable) {
        mPermissionBox.setEnabled(enable);
    }

    public boolean getIdeaPermissionStatus() {
        return mPermissionBox.isChecked();
    }

    /**
     * 宿主随键盘 / 表情面板显隐整个编辑器时，同步内部面板
     */
    public void checkAndSetSuperStatus(int visibility) {
        // Closing the panel first resets mEmotShowing, so the next emoji tap opens the panel
        // instead of closing it.
        if (visibility != VISIBLE) {
            hideEmot();
        }
        setVisibility(visibility);
    }

    private void toggleEmot() {
        // Going from panel to keyboard, hideEmot may send the host's hide while mKeyboardShowing
        // is still false. checkKeyboard then reports show(0, height) once the keyboard is
        // measured.
        if (mEmotShowing) {
            hideEmot();
            showKeyboard();
        } else {
            // Going from keyboard to panel, the keyboard is asked to close first, the panel is
            // shown and refreshed, and the host gets show with 1 and the panel height.
            hideKeyboard();
            mEmotShowing = true;
            mEmotView.setVisibility(VISIBLE);
            mEmotView.updateState();
            if (mUIListener != null) {
                mUIListener.show(1, ZyEditorHelper.getKeyboardHeight());
            }
        }
    }

    private void hideEmot() {
        // Does nothing when the panel is already closed, so callers may call it freely.
        if (mEmotShowing) {
            mEmotShowing = false;
            mEmotView.hideEmot();
            mEmotView.setVisibility(GONE);
            // The host's hide is skipped while the keyboard is up.
            if (mUIListener != null && !mKeyboardShowing) {
                mUIListener.hide();
            }
        }
    }

    private void showKeyboard() {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, 0);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    /** 删除光标前的一个表情或字 */
    public void delEmot() {
        mEditText.delEmot();
    }

    /** 收起编辑器（提交后） */
    public void disapear() {
        // The host's hide is sent at the end whether or not the panel was open, and it may come
        // twice when hideEmot has already sent it.
        hideKeyboard();
        hideEmot();
        mEditText.setText("");
        setVisibility(GONE);
        if (mUIListener != null) {
            mUIListener.hide();
        }
    }

    public void onResume() {
        // The guard means repeated resumes register a single listener; removeLayoutListener clears
        // the field, so a later resume adds it again.
        if (mLayoutListener == null) {
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    checkKeyboard();
                }
            };
            getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    public void onPause() {
        hideKeyboard();
        // Saves the current text under this entrance after hiding the keyboard.
        mEditText.saveCache(mEntrance);
    }

    public void removeLayoutListener() {
        if (mLayoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
    }

    /** 根据可见区域判断键盘是否弹出，并通知宿主 */
    private void checkKeyboard() {
        // Measuring needs an Activity window; in any other context mKeyboardShowing stays false.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        Rect r = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = ((Activity) getContext()).getWindow().getDecorView().getHeight();
        int keyboard = screenHeight - r.bottom;
        // With a 2000px decor view and a visible bottom at 1200, keyboard is 800, above 400, so
        // the keyboard counts as shown. A bottom at 1900 gives 100 and counts as hidden, so a bar
        // at the bottom of the screen does not count as a keyboard.
        boolean showing = keyboard > screenHeight / 5;
        // Only changes are reported, because a global layout can fire many times without any
        // keyboard change.
        if (showing != mKeyboardShowing) {
            mKeyboardShowing = showing;
            if (mUIListener != null) {
                if (showing) {
                    // The flag is already true here, so the hideEmot call closes the panel without
                    // sending the host's hide.
                    hideEmot();
                    mUIListener.show(0, keyboard);
                } else if (!mEmotShowing) {
                    mUIListener.hide();
                }
            }
        }
    }

    public void onMultiWindowModeChanged(boolean inMultiWindow) {
        mInMultiWindow = inMultiWindow;
        // Pages are reloaded only while the panel is open.
        if (mEmotShowing) {
            mEmotView.loadPages();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel height is reset on every configuration change, such as rotation, and the
        // panel's pages are reloaded if it is open.
        LayoutParams lp = (LayoutParams) mEmotView.getLayoutParams();
        lp.height = ZyEditorHelper.getKeyboardHeight();
        mEmotView.setLayoutParams(lp);
        if (mEmotShowing) {
            mEmotView.loadPages();
        }
    }
}
