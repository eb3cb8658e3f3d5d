/*
 * Shows a bottom-anchored dialog that recommends one book when the user tries to leave the app,
 * and reports exposure and clicks to analytics. The view tree is inflated in the constructor but
 * only attached in onCreate, so bindBook can fill the views before the dialog is first shown.
 * show() and dismiss() route through DialogAdProxy, while showDialog and dismissDialog reach the
 * AlertDialog implementation directly. Opening the book, swapping it through ActionListener and
 * closing each log a click event tagged with its own button label. The back key is handed to the
 * listener instead of cancelling the dialog.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Holds one bound RecommendBook at a time; the same instance can be re-bound through bindBook when
 * the listener swaps books.
 */
public class ExitAppRecBookDialog extends AlertDialog {
    /**
     * Lets the host decide what the back key and the swap button do, since the dialog consumes the
     * back key itself and never swaps books on its own.
     */
    public interface ActionListener {
        void onBackPressed();

        void onChangeBook(ExitAppRecBookDialog dialog);
    }

    private Activity activity;
    private NightShadowLinearLayout contentLayout;
    private RecommendBook recommendBook;

    private ImageView backView;
    private RelativeLayout bookCoverClickLayout;
    private BookCornersView bookCornersView;
    private TextView bookNameView;
    private TextView authorView;
    private TextView ratingView;
    private TextView contentView;
    private TextView buttonView;
    private TextView titleView;
    private LinearLayout changeBookButton;
    private ActionListener actionListener;

    /**
     * Inflating and wiring the views here means they exist right after construction, before show()
     * ever runs onCreate.
     */
    public ExitAppRecBookDialog(@NonNull Activity ctx) {
        super(ctx, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = ctx;
        initViews();
    }

    private void initViews() {
        contentLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.exit_app_rec_book_dialog_layout, null);

        contentLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);

        backView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_back);
        titleView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_title);
        bookCoverClickLayout = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_click_layout);
        LinearLayout bookCoverLayout = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_layout);
        // The cover view is built in code and given a fixed 51x68 dp size with 6 dp rounded
        // corners before being added to the layout's cover slot.
        BookCornersView bookCornersView = new BookCornersView(activity);
        LinearLayout.LayoutParams bookCoverLp = new LinearLayout.LayoutParams(Util.dipToPixel2(51), Util.dipToPixel2(68));
        bookCornersView.setRoundCorners(Util.dipToPixel2(6), 15);
        bookCoverLayout.addView(bookCornersView, bookCoverLp);
        this.bookCornersView = bookCornersView;

        bookNameView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookName);
        authorView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_author);
        ratingView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookRating);
        contentView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_content);
        buttonView = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_button);
        changeBookButton = contentLayout.findViewById(R.id.exit_app_rec_book_dialog_change_book);
        backView.setOnClickListener(clickListener);
        changeBookButton.setOnClickListener(clickListener);
        bookCoverClickLayout.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
        buttonView.setOnClickListener(clickListener);
        // Fires when the dialog is cancelled, which here means a touch outside it, because the key
        // listener in onCreate consumes the back key before it can cancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickEvent("关闭2");
            }
        });
    }

    /**
     * The window gravity and size are set after super.show(), once the dialog's window is being
     * shown, so the dialog sits at the bottom at full width with a height that fits its content.
     * Any failure is logged and reported as a custom crash instead of propagating to the caller.
     */
    final void showDialog() {
        try {
            super.show();//调用父类的show方法
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            // 宽度铺满，高度自适应
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setWindowAnimations(R.style.animation_default_dialog_buttom);
            // Marks a global dialog as on screen; the click handler clears the flag again.
            GlobalFieldRely.isShowingGlobalDialog = true;
            trackPopupExposure();
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog", e);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * A null book is ignored and leaves the previous binding and texts in place. With a reward,
     * type 1 shows the amount as coins and any other type divides by 100 to show yuan, so an
     * amount of 250 becomes 2.5.
     */
    public void bindBook(RecommendBook recBook) {
        if (recBook == null) return;
        this.recommendBook = recBook;
        bookCornersView.loadImage(recBook.coverUrl);
        bookNameView.setText(recBook.name);
        authorView.setText(recBook.author);
        ratingView.setText(recBook.rating);
        contentView.setText(recBook.content);
        if (recBook.reward != null) {
            titleView.setText("好书不容错过");
            if (recBook.reward.rewardType == 1) {
                buttonView.setText("读书赚" + recBook.reward.amount + "金币");
            } else {
                buttonView.setText("读书赚" + recBook.reward.amount / 100.0F + "元");
            }
        } else {
            titleView.setText("读书赚金币");
            buttonView.setText("去阅读");
        }
    }

    /**
     * Created by the field initializer, which runs before the constructor body, so initViews can
     * attach it to the views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A repeated tap within the quick-click window is dropped, but it is still passed to
            // the analytics click tracker.
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Cleared on every handled click, including the swap button, which leaves the dialog
            // open.
            GlobalFieldRely.isShowingGlobalDialog = false;
            // The cover, the synopsis and the reading button all close the dialog, open the bound
            // book by id and differ only in the label they log.
            if (v == bookCoverClickLayout) {
                ExitAppRecBookDialog.this.dismiss();
                BookEntrance.openBook(recommendBook.bookId, null);
                onClickEvent("书封");
            } else if (v == contentView) {
                ExitAppRecBookDialog.this.dismiss();
                BookEntrance.openBook(recommendBook.bookId, null);
                onClickEvent("书籍简介");
            } else if (v == buttonView) {
                ExitAppRecBookDialog.this.dismiss();
                BookEntrance.openBook(recommendBook.bookId, null);
                onClickEvent("赚金币按钮");
            } else if (v == changeBookButton) {
                if (actionListener != null) {
                    actionListener.onChangeBook(ExitAppRecBookDialog.this);
                }
                onClickEvent("换一换");
            } else if (v == backView) {
                ExitAppRecBookDialog.this.dismiss();
                onClickEvent("关闭1");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Sends a popup exposure event; item_id is added only once a book has been bound, and JSON
     * errors are only printed.
     */
    public void trackPopupExposure() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "弹窗");
            jsonObject.put("position", "退出app拦截弹窗");
            jsonObject.put("content", "退出app拦截弹窗");
            if (recommendBook != null)
                jsonObject.put("item_id", recommendBook.itemId);
            MineRely.sensorsTrack("popup_Window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when it is
     * hidden.
     */
    public void setChangeBookVisible(boolean visible) {
        if (changeBookButton != null)
            changeBookButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds the same block, position and content fields as the exposure event, adds the button
     * label, and sends them as a click event.
     */
    public void onClickEvent(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "弹窗");
            jsonObject.put("position", "退出app拦截弹窗");
            jsonObject.put("content", "退出app拦截弹窗");
            jsonObject.put("button", button);
            if (recommendBook != null)
                jsonObject.put("item_id", recommendBook.itemId);
            MineRely.sensorsTrack("click_window", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Attaches the inflated layout and allows outside touches to cancel, which triggers the cancel
     * listener's close event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentLayout);
        setCanceledOnTouchOutside(true);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so it neither cancels nor dismisses the
                // dialog; only the listener, if one is set, reacts to it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (actionListener != null) {
                        actionListener.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Closes the window through AlertDialog, bypassing the proxy routing in dismiss().
     */
    final void dismissDialog() {
        super.dismiss();//调用父类的dismiss方法
    }

    // 显示与关闭交由 DialogAdProxy 处理
    @Override
    public void dismiss() {
        // Closing is routed through the proxy rather than done here; dismissDialog is the direct
        // path to the AlertDialog implementation.
        DialogAdProxy.onAppCompatDialogDismiss(this);
    }

    @Override
    public void show() {
        DialogAdProxy.onAppCompatDialogShow(this);
    }
}
