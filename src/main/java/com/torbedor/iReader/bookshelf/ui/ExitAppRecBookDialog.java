/*
 * Shows a bottom-anchored popup recommending one RecommendBook when the user leaves the app, and
 * reports each show and click to analytics. Views are inflated and wired in the constructor, so
 * bindBook can fill them before show, and onCreate then attaches the root layout. Clicks on the
 * cover, the description or the action button dismiss the dialog and open the bound book. The
 * change-book area and the back key are handed to the ActionListener. Public show and dismiss pass
 * through AdDialogHooks, which calls original$show and original$dismiss to do the real work.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.recommend.RecommendBook;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.ui.view.BookCornersView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class ExitAppRecBookDialog extends AlertDialog {
    private TextView author;
    private BookCornersView bookCover;
    private RelativeLayout bookCoverLayout;
    private TextView bookName;
    private TextView content;
    private LinearLayout changeBookLayout;
    private TextView button;
    private RecommendBook book;
    private NightShadowLinearLayout rootLayout;
    private ImageView backButton;
    private TextView rating;
    private TextView title;
    private ActionListener listener;
    private Activity activity;
    /**
     * One listener serves all five clickable views, and the branch is picked by comparing the
     * view's identity with the fields set in initViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A rapid repeat tap is still reported to the auto-tracker, but it performs no action
            // and leaves the global dialog flag untouched.
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // This flag is cleared on every accepted click, including change-book, which keeps the
            // dialog open.
            GlobalFieldRely.isShowingGlobalDialog = false;
            // The three opening targets behave the same and differ only in the label sent to
            // onClickEvent. They read book.bookId, so bindBook must have been called with a
            // non-null book before the user can click.
            if (v == bookCoverLayout) {
                dismiss();
                BookEntrance.openBook(book.bookId, null);
                onClickEvent("书封");
            } else if (v == content) {
                dismiss();
                BookEntrance.openBook(book.bookId, null);
                onClickEvent("书籍简介");
            } else if (v == button) {
                dismiss();
                BookEntrance.openBook(book.bookId, null);
                onClickEvent("赚金币按钮");
            } else if (v == changeBookLayout) {
                if (listener != null){
                    listener.onChangeBook(ExitAppRecBookDialog.this);
                }
                onClickEvent("换一换");
            }else if (v==backButton){
                // The label 关闭1 marks the close button, kept apart from 关闭2, which is used for
                // cancellation.
                dismiss();
                onClickEvent("关闭1");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The Activity is kept as the inflation context for the layout and for the cover view.
     */
    public ExitAppRecBookDialog(@NonNull Activity context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = context;
        initViews();
    }

    private void initViews() {
        rootLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.exit_app_rec_book_dialog_layout, null);
        rootLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
        backButton = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_back);
        title = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_title);
        bookCoverLayout = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_click_layout);
        LinearLayout bookCoverContainer = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_layout);
        // The cover view is created in code and added at a fixed 51 by 68 dp size, not declared in
        // the layout.
        bookCover = new BookCornersView(this.activity);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Util.dipToPixel2(51), Util.dipToPixel2(68));
        bookCover.setRoundCorners(Util.dipToPixel2(6), 15);
        bookCoverContainer.addView(bookCover, lp1);
        bookName = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_bookName);
        author = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_author);
        rating = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_bookRating);
        content = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_content);
        button = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_button);
        changeBookLayout = rootLayout.findViewById(R.id.exit_app_rec_book_dialog_change_book);

        backButton.setOnClickListener(clickListener);
        changeBookLayout.setOnClickListener(clickListener);
        bookCoverLayout.setOnClickListener(clickListener);
        content.setOnClickListener(clickListener);
        button.setOnClickListener(clickListener);
        // Cancellation, such as the outside touch enabled in onCreate, is tracked as 关闭2. The back
        // key does not reach here because the key listener consumes it.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickEvent("关闭2");
            }
        });
    }

    /**
     * AdDialogHooks calls this method. Gravity BOTTOM with width -1 (match parent) and height -2
     * (wrap content) turns the window into a full-width sheet along the bottom edge. Any exception
     * is logged and reported as a custom crash instead of reaching the caller.
     */
    final void original$show() {
        try {
            super.show();
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.gravity = Gravity.BOTTOM;
            lp.width = -1;
            lp.height=-2;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.animation_default_dialog_buttom);

            // The flag is set only after the window is configured, and the click handler clears
            // it.
            GlobalFieldRely.isShowingGlobalDialog = true;
            trackPopupShow();
        } catch (Exception e) {
            LOG.e(e);
           PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog",e);
        }

    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null book is ignored, leaving the previous book and its text in place.
     */
    public void bindBook(RecommendBook book) {
        if (book == null) return;
        this.book = book;
        bookCover.loadImage(book.coverUrl);
        bookName.setText(book.bookName);
        author.setText(book.author);
        rating.setText(book.rating);
        content.setText(book.description);
        // A reward changes both the title and the button wording; without one, a plain read prompt
        // is shown.
        if (book.reward != null) {
            title.setText("好书不容错过");
            if (book.reward.type == 1) {
                button.setText("读书赚" + book.reward.amount + "金币");
            } else {
                // Non-coin rewards are stored in hundredths, so an amount of 250 is shown as 2.5
                // and 300 as 3.0.
                button.setText("读书赚" + (float) book.reward.amount / 100 + "元");
            }
        } else {
            title.setText("读书赚金币");
            button.setText("去阅读");
        }
    }

    /**
     * Reports one popup exposure from original$show. item_id is added only when a book has been
     * bound, and JSON failures are printed rather than thrown.
     */
    public void trackPopupShow() {
        try {
            JSONObject data = new JSONObject();
            data.put("block", "弹窗");
            data.put("position", "退出app拦截弹窗");
            data.put("content", "退出app拦截弹窗");
            if (this.book != null)
                data.put("item_id", this.book.itemId);

            MineRely.sensorsTrack("popup_Window", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChangeBookVisible(boolean visible){
        if (changeBookLayout != null){
            // INVISIBLE is used rather than GONE, so the hidden area keeps its space and the
            // layout does not shift.
            changeBookLayout.setVisibility(visible? View.VISIBLE: View.INVISIBLE);
        }
    }

    /**
     * Sends the same block, position and content fields as trackPopupShow plus the button label,
     * so clicks can be matched to exposures.
     */
    public void onClickEvent(String typeText) {
        try {
            JSONObject data = new JSONObject();
            data.put("block", "弹窗");
            data.put("position", "退出app拦截弹窗");
            data.put("content", "退出app拦截弹窗");
            data.put("button", typeText);
            if (this.book != null)
                data.put("item_id", this.book.itemId);

            MineRely.sensorsTrack("click_window", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This uses the layout already built and bound in the constructor.
        setContentView(rootLayout);
        setCanceledOnTouchOutside(true);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back key event is consumed and passed to the listener, so the dialog never
                // cancels or dismisses itself on back. With no listener set, the key does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    if (listener != null) listener.onBackPressed();
                    return true;
                }
                return false;
            }
        });
    }

    final void original$dismiss() {
        super.dismiss();
    }

    // show and dismiss are routed through AdDialogHooks, which calls back into original$show / original$dismiss
    @Override
    public void dismiss() {
        AdDialogHooks.onAppCompatDialogDismiss(this);
    }

    @Override
    public void show() {
        AdDialogHooks.onAppCompatDialogShow(this);
    }

    /**
     * These are callbacks the host supplies through setListener, and both are skipped when none is
     * set.
     */
    public interface ActionListener {
        void onBackPressed();
        void onChangeBook(ExitAppRecBookDialog exitAppRecBookDialog);
    }
}
