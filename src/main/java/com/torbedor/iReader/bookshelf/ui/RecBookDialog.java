/*
 * Shows one recommended book in a bottom-anchored dialog (cover, name, author, description, rating
 * and a downloaded excerpt) and lets the user open its detail page, start reading, ask for another
 * book or close. The caller binds a BookItem2 with bindBook, which fills the views, loads the
 * excerpt through loadBookContent and reports a view event. Each button click reports a click
 * event. The change button passes the dialog to OnRecDialogListener.onChange without closing it,
 * so the listener can bind another book. show and dismiss are routed to MidDrawAdDialogProxy,
 * while original$show and original$dismiss call the AlertDialog versions.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dj.cihuai.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.model.BookItem2;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.TtsNew.ui.view.BookCornersView;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 推荐书籍弹窗
 */
public class RecBookDialog extends AlertDialog {
    /**
     * 当前书籍的序列号
     */
    private int contentIndex = 0;




    /**
     * Callback for the dialog's owner. onChange receives this still-open dialog, so the owner can
     * call bindBook on it again.
     */
    public interface OnRecDialogListener {

        //悬浮窗关闭
        void onClose();

        //换一换
        void onChange(RecBookDialog dialog);
    }

    /**
     * The activity the dialog was built with, used to inflate the layout and as the context for
     * launching the detail plugin.
     */
    private Activity activity;
    private BookItem2 bookItem;
    /**
     * Sent only as content_id in trackFreqView. It stays 0 until setContentId is called.
     */
    private int contentId = 0;

    private ImageView backButton;
    private View changeButton;
    private TextView titleText;

    private TextView readButton;
    private RelativeLayout coverLayout;
    private BookCornersView coverView;

    private ScrollView scrollView;
    private TextView bookNameText;
    private TextView descText;
    private TextView ratingText;

    private TextView authorText;
    private TextView contentText;
    private OnRecDialogListener listener;

    private NightShadowLinearLayout contentLayout;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            //防止快速点击
            if (Util.inQuickClick()) {
                // A click that falls inside the quick-click window is still tracked, but none of
                // the button actions run.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The global flag is cleared before the action is dispatched, even for the change
            // button, which leaves the dialog open.
            GlobalFieldRely.isShowingGlobalDialog = false;
            if (v == coverLayout) {
                RecBookDialog.this.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("bookid", String.valueOf(bookItem.bookId));
                // Opens the book-detail plugin page with the book id passed as a string under
                // "bookid".
                DynamicPluginLauncher.launchPlugin(activity, "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                onClickEvent("书籍详情");

            } else if(v == readButton){
                RecBookDialog.this.dismiss();
                BookEntrance.openBook(bookItem.bookPath,null);
                onClickEvent("立即阅读");
            } else if (v == changeButton) {
                if (listener != null) {
                    // The dialog is not dismissed here. Rebinding the book is left to the
                    // listener.
                    listener.onChange(RecBookDialog.this);
                }
                onClickEvent("换一换");
            } else if(v == backButton){
                RecBookDialog.this.dismiss();
                onClickEvent("关闭");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public RecBookDialog(@NonNull Activity context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        activity = context;
        initViews();
    }

    /**
     * Caches downloaded excerpt text, keyed by the book id string, so binding the same book again
     * skips the HTTP request.
     */
    private HashMap<String, String> urlCache = new HashMap<>();
    /**
     * 显示图书摘要
     */
    private void showBookContent(String content, String bookId){
        updateContent(content,bookId,false);
    }


    /**
     * Runs on the UI thread because it changes views. onlySet does not affect what happens.
     */
    private void updateContent( final String content, final String bookId,final boolean onlySet){
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is applied only if bookId still matches the bound book, so a late
                // response for a book the user has already changed away from cannot overwrite the
                // current one.
                if(bookId != null && bookItem != null && bookId.equals(String.valueOf(bookItem.bookId)) && contentText != null){
                    if(!TextUtils.isEmpty(content)){
                        // Adds four tabs after each line break, which indents every paragraph
                        // except the first. For example, "a\nb" becomes "a\n\t\t\t\tb".
                        String paragraph = content.replace("\n","\n\t\t\t\t");
                        contentText.setText(paragraph);
                        // tipsView is shown here once real content arrives. Nothing in this class
                        // hides it again.
                        Util.showViews(tipsView);
                    }else{
                        contentText.setText("");
                    }
                }
            }
        });
    }

    private View tipsView;
    private void initViews() {
        contentLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.rec_book_dialog_layout, null);
        contentLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);

        refreshLayout = (SmartRefreshLayout) contentLayout.findViewById(R.id.refresh_layout);
        scrollView = (ScrollView) contentLayout.findViewById(R.id.sv_layout);
        backButton = (ImageView)contentLayout.findViewById(R.id.rec_book_dialog_back);
        titleText = (TextView)contentLayout.findViewById(R.id.rec_book_dialog_title);

        coverLayout =(RelativeLayout)contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_click_layout);
        LinearLayout covertContainer = (LinearLayout)contentLayout.findViewById(R.id.exit_app_rec_book_dialog_bookCover_layout);
        // The cover view is created in code and added to the layout container at full width and
        // height, instead of being looked up by id.
        BookCornersView coverViewTemp = new BookCornersView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        coverViewTemp.setRoundCorners(Util.dipToPixel2(6),15);
        covertContainer.addView(coverViewTemp,params);
        coverView = coverViewTemp;

        bookNameText = (TextView)contentLayout.findViewById(R.id.rec_book_dialog_bookName);
        descText = (TextView)contentLayout.findViewById(R.id.rec_book_dialog_desc);
        authorText = (TextView)contentLayout.findViewById(R.id.rec_book_author);
        ratingText = (TextView)contentLayout.findViewById(R.id.rec_book_dialog_bookRating);
        contentText = (TextView)contentLayout.findViewById(R.id.rec_book_content);
        readButton = (TextView)contentLayout.findViewById(R.id.rec_book_dialog_read);
        changeButton = contentLayout.findViewById(R.id.rec_book_dialog_change);
        tipsView = contentLayout.findViewById(R.id.rec_book_tips);

        // Pull-to-refresh is turned off and manual load-more is turned on, so pulling up past the
        // content is the only gesture this layout handles.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        View loadMoreView = new View(getContext());
        // The footer is an empty View 5dp tall, so the pull-up gesture shows nothing while still
        // firing onLoadMore.
        refreshLayout.setRefreshFooter(new RefreshFooterWrapper(loadMoreView),ViewGroup.LayoutParams.MATCH_PARENT,Util.dipToPixel2(5));
        //上拉直接打开书籍阅读
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if(bookItem != null){
                    Bundle bundle = new Bundle();
                    // Opens the bound book by id at the position built by core.createPosition,
                    // passed under KEY_POSITION. This differs from the read button, which opens by
                    // bookPath.
                    bundle.putString(Activity_BookBrowser_TXT.KEY_POSITION, core.createPosition(1, 0, false));
                    BookEntrance.openBookAt(bookItem.bookId,bundle);
                    RecBookDialog.this.dismiss();
                    // The load-more state is finished only when a book is bound. With no book, the
                    // footer stays in its loading state.
                    refreshLayout.finishLoadMore(true);
                }
            }
        });

        backButton.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);
        coverLayout.setOnClickListener(clickListener);
        readButton.setOnClickListener(clickListener);
    }

    final void original$show() {
        try {
            super.show();
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is pinned to the bottom at full width.
            lp.gravity = Gravity.BOTTOM;
            lp.width =  ViewGroup.LayoutParams.MATCH_PARENT;
            // The height leaves a 130dp gap at the top. For example, a 2000px display at density 3
            // gives 2000 - 390 = 1610px.
            lp.height =  PluginRely.getDisplayHeight() -  Util.dipToPixel2(130.0F);
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            // The global flag is set only after super.show() and the window setup succeed. A
            // failure is logged and reported under a crash key instead.
            GlobalFieldRely.isShowingGlobalDialog =  true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog",e);
        }
    }

    public void loadBookContent(final String bookId, String url) {
        // An empty cached value counts as a cache miss, so the excerpt is requested again.
        if(!TextUtils.isEmpty(urlCache.get(bookId))){
            updateContent(urlCache.get(bookId),bookId,true);
        }else{
            PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
                @Override
                public  <T> void onHttpEvent(int i, Object t, Object... objects)
                {
                    switch (i)
                    {
                        // Codes 0 and -1 clear the excerpt and add nothing to the cache, so a
                        // later bind retries the request.
                        case 0:
                        case -1:
                            showBookContent("", bookId);
                            break;
                        // Code 5 with a String body caches the body and then displays it. Any
                        // other code, or a non-String body, is ignored.
                        case 5:
                            if (t instanceof String)
                            {
                                String responseBody = ((String) t);
                                urlCache.put(bookId,responseBody);
                                showBookContent(responseBody, bookId);
                            }
                            break;
                    }
                }
            }, null);
        }
    }

    /**
     * Set this before bindBook, because bindBook reports the view event immediately using the
     * current contentId.
     */
    public void setContentId(int id) {
        contentId = id;
    }

    public void bindBook(BookItem2 item, int index) {
        // A null item is ignored, and the previously bound book stays shown.
        if(item == null){
            return;
        }

        bookItem = item;
        // The index is reported 1-based as content_number in onClickEvent.
        this.contentIndex = index;
        coverView.loadImage(item.coverUrl);
        bookNameText.setText(item.bookName);
        authorText.setText(item.author);
        descText.setText(item.description);
        ratingText.setText(item.rating);
        // With no content URL, the excerpt is cleared and no request is made.
        if(TextUtils.isEmpty(bookItem.contentUrl)){
            contentText.setText("");
        }else {
            loadBookContent(String.valueOf(item.bookId), item.contentUrl);
        }
        // Scrolls back to the top, so a rebound book does not keep the previous book's scroll
        // position.
        scrollView.scrollTo(0,0);
        trackFreqView();
    }

    /**
     * Reports one view event for the bound book with its book id and contentId. It returns
     * silently when no book is bound, and any JSON error is only printed.
     */
    public void trackFreqView() {
        try {
            if(bookItem == null){
                return;
            }
            JSONObject exSensor = new JSONObject();
            exSensor.put("page_type", "freq");
            exSensor.put("position", "book");
            exSensor.put("book_id", String.valueOf(bookItem.bookId));
            exSensor.put("content_id", String.valueOf(contentId));
            MineRely.sensorsTrack("get_freq_content", exSensor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(OnRecDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 上报按钮点击
     */
    public void onClickEvent(String buttonName) {
        try {
            if(bookItem == null){
                return;
            }
            JSONObject exSensor = new JSONObject();
            exSensor.put("page_type", "freq");
            exSensor.put("position", "book");
            exSensor.put("book_id",String.valueOf(bookItem.bookId));
            exSensor.put("button", buttonName);
            // Converts the 0-based index from bindBook to 1-based, so index 0 is reported as "1".
            exSensor.put("content_number", String.valueOf(contentIndex+1));
            MineRely.sensorsTrack("click_freq_content", exSensor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view tree was inflated in the constructor, so every view reference is ready before
        // bindBook is called.
        setContentView(contentLayout);
        this.setCanceledOnTouchOutside(false);
        // The back key and touches outside do not close the dialog. It closes only through the
        // buttons, the pull-up gesture, or an outside call to dismiss.
        this.setCancelable(false);
    }

    private SmartRefreshLayout refreshLayout;

    final void original$dismiss() {
        // Performs the actual window dismissal. The dismiss override below routes through the
        // proxy instead.
        super.dismiss();
    }

    @Override public void dismiss() {
        // Passes this dialog to the proxy rather than calling super.dismiss directly.
        MidDrawAdDialogProxy.onAppCompatDialogDismiss(this);
    }

    @Override public void show() {
        // Passes this dialog to the proxy. The window sizing and global flag are handled in
        // original$show.
        MidDrawAdDialogProxy.onAppCompatDialogShow(this);
    }
}
