/*
 * Shows a bottom-anchored dialog that lists recommended books, loads them through a section
 * fetcher and lets the user open a book, go to the bookstore or refresh the list. onCreate builds
 * the request URL from the book id and starts the first fetch. The fetcher's callbacks are posted
 * to the main thread, where they either bind books to the adapter or switch the empty/error view.
 * The loadIndex busy marker and the dismissed flag are shared by all these steps. Show and dismiss
 * are routed through DialogHooks, while originalShow and originalDismiss hold the real window
 * work.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.api.IMgr;
import com.dj.api.component.ui.EmptyUI;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.ReadEndListFetcher;
import com.torbedor.iReader.read.ui.bookEnd.ReadEndListData;
import com.torbedor.iReader.read.util.ReadEndUrlBuilder;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.json.JSONObject;

public class ReadEndRecommendListDialog extends AlertDialog implements View.OnClickListener, ReadEndListFetcher.SectionListener {

    private Activity activity;
    private NightShadowLinearLayout rootLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private View leftButton;
    private View rightContainer;
    private FrameLayout recyclerWrapper;
    private ImageView backImage;
    protected EmptyUI emptyUI;
    /**
     * Bound to the main looper so fetcher callbacks and the delayed dismiss touch views on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ReadEndRecommendListAdapter adapter;
    private ReadEndListFetcher fetcher = null;

    /**
     * -1 means no request is in flight; a non-negative value blocks new fetches until setModule or
     * handleSectionFailure resets it.
     */
    private int loadIndex = -1;

    private ReadEndListData.SectionModule sectionModule;

    /**
     * bookId and exchangeUrl must be set before onCreate runs, because onCreate reads them to
     * build the first request URL.
     */
    private String bookId;
    private String requestId;
    private String recInfo;
    private String exchangeUrl;
    /**
     * Set once originalDismiss runs; posted callbacks check it so nothing rebinds or opens a book
     * after the dialog is gone.
     */
    private boolean dismissed = false;

    /**
     * Book ids whose recommendation extras were handed to BookEntrance; their keys are removed
     * again in originalDismiss.
     */
    private final List<String> recommendNames = new ArrayList<>();

    public ReadEndRecommendListDialog(@NonNull Activity activity) {
        super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        this.activity = activity;
        initViews();
    }

    /**
     * For name "123" the key is "123_read_end_recommend", the same key used both when opening the
     * book and when cleaning up.
     */
    private String buildRecommendKey(String name) {
        return name + "_read_end_recommend";
    }

    private void initViews() {
        rootLayout = (NightShadowLinearLayout) View.inflate(activity, R.layout.read_end_recommend_book_dialog, null);
        backImage = rootLayout.findViewById(R.id.iv_back);
        titleView = rootLayout.findViewById(cn.jy.ad.sdk.R.id.tv_title);
        recyclerView = rootLayout.findViewById(R.id.recycler_view);
        recyclerWrapper = rootLayout.findViewById(R.id.recycler_wrapper);
        leftButton = rootLayout.findViewById(R.id.btn_left);
        rightContainer = rootLayout.findViewById(R.id.right_container);
        // May be null when there is no parent or no factory, so every show method null-checks it.
        emptyUI = createEmptyUI(recyclerWrapper);

        backImage.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
    }

    private void jumpToBookstore() {
        PluginRely.jumpToMainPage(activity, MineRely.parseTabIndex("bookstore"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootLayout);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(this::onCancelled);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ReadEndRecommendListAdapter();
        adapter.setListener(new ReadEndRecommendListAdapter.ItemListener<ReadEndListData.SectionBook>() {
            @Override
            public void onActionClick(int position, ReadEndListData.SectionBook data) {
                // The two labels tell the click report whether the action button or the whole row
                // was tapped; both open the same book.
                onBookClick(data, "去阅读");
            }

            @Override
            public void onItemClick(int position, ReadEndListData.SectionBook data) {
                onBookClick(data, "书籍");
            }

            @Override
            public void onItemExposure(int position, ReadEndListData.SectionBook data) {
                if (data == null) {
                    return;
                }
                reportWindowContent(data.name, data.id);
            }
        });
        recyclerView.setAdapter(adapter);

        fetcher = new ReadEndListFetcher();

        // Adds bookId as a query value to the configured URL once; the result replaces exchangeUrl
        // and is reused by retry and refresh.
        Map<String, String> data = new HashMap<>();
        data.put("bookId", bookId);
        exchangeUrl = ReadEndUrlBuilder.buildUrl(exchangeUrl, data);

        fetchRecommend(exchangeUrl, 0);
    }

    @Override
    public void show() {
        // The dialog is not shown directly here; DialogHooks decides, and originalShow does the
        // window setup.
        DialogHooks.onShow(this);
    }

    public void fetchRecommend(String url, int index) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Drops the call while a request is pending, so tapping refresh twice quickly sends only
        // one request.
        if (loadIndex >= 0) {
            return;
        }
        // The loading state is shown only before the first module arrives; on refresh the old list
        // stays visible until new data replaces it.
        if (sectionModule == null) {
            beginLoading();
        }
        this.loadIndex = index;
        if (fetcher != null) {
            fetcher.fetchSection(url, this);
        }
    }

    public void beginLoading() {
        showLoadingState();
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setExchangeUrl(String url) {
        this.exchangeUrl = url;
    }

    @Override
    public void onSectionLoaded(ReadEndListData.SectionModule model) {
        if (dismissed) {
            return;
        }
        // An empty or invalid response goes down the failure path, so the user gets the same toast
        // as on a network error.
        if (model.hasValidData()) {
            handler.post(() -> setModule(model));
        } else {
            onSectionFail();
        }
    }

    @Override
    public void onSectionFail() {
        handler.post(() -> {
            handleSectionFailure();
        });
    }

    private void handleSectionFailure() {
        if (dismissed) {
            return;
        }
        // If a usable list is already shown it is kept and only the toast appears; with nothing
        // shown, the error view with its retry button appears.
        if (sectionModule == null || !sectionModule.hasValidData()) {
            showErrorView();
        } else {
            showContent();
        }
        APP.showToast("没有更多啦");
        // Resetting here lets the next refresh or retry pass the busy check in fetchRecommend.
        loadIndex = -1;
    }

    private void setModule(ReadEndListData.SectionModule model) {
        // Checked before sectionModule is replaced, so handleModule can tell a first load from a
        // refresh.
        boolean hadModule = sectionModule != null;
        sectionModule = model;
        handleModule(model, hadModule);
        loadIndex = -1;
    }

    private void handleModule(ReadEndListData.SectionModule model, boolean hadModule) {
        if (model != null && model.hasValidData()) {
            showContent();
            bindModule(model);
        } else if (!hadModule) {
            showError();
        }
    }

    private void bindModule(ReadEndListData.SectionModule model) {
        if (dismissed) {
            return;
        }
        if (model == null) {
            return;
        }
        if (sectionModule == null && !model.hasValidData()) {
            showError();
            return;
        }
        // A server-provided exchangeUrl replaces the current one, so the next refresh requests the
        // following batch.
        if (!TextUtils.isEmpty(model.exchangeUrl)) {
            exchangeUrl = model.exchangeUrl;
        }
        ReadEndListData.Section section = model.section;
        // recInfo and requestId are kept for onBookClick, which passes them to openBookUrl for
        // book tracking.
        recInfo = section.recInfo;
        requestId = section.requestId;
        adapter.setData(section.books);
    }

    protected void showLoadingState() {
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    public void showErrorView() {
        if (emptyUI != null) {
            emptyUI.onError();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    protected void showError() {
        if (emptyUI != null) {
            emptyUI.onError();
        }
        if (recyclerView != null) {
            Util.hideView(recyclerView);
        }
    }

    private void showContent() {
        if (emptyUI != null) {
            emptyUI.hide();
        }
        if (recyclerView != null) {
            Util.showViews(recyclerView);
        }
    }

    protected EmptyUI createEmptyUI(ViewGroup parent) {
        if (parent == null) {
            return null;
        }
        EmptyUI.Factory factory = IMgr.Companion.getMgr().get(EmptyUI.Factory.class);
        if (factory == null) {
            return null;
        }
        EmptyUI emptyUI = factory.create(parent);
        emptyUI.setNoneTipText("网络出错，请检查网络连接");
        emptyUI.setErrorBtnText("重新连接");
        // The retry button restarts loading from the current exchangeUrl through reload.
        emptyUI.onErrorClick(this::onRetry);
        return emptyUI;
    }

    private Unit onRetry(EmptyUI emptyUI) {
        reload();
        return null;
    }

    private void reload() {
        fetchRecommend(exchangeUrl, 0);
    }

    private void onBookClick(ReadEndListData.SectionBook sectionBook, String reportType) {
        if (sectionBook == null) {
            return;
        }
        reportClick(reportType, sectionBook.name, sectionBook.id);
        Bundle bundle = null;
        // Extras are attached only when an exchangeUrl exists; without a bundle openBookUrl takes
        // the plain openBook path.
        if (!TextUtils.isEmpty(exchangeUrl)) {
            bundle = new Bundle();
            bundle.putString("exchangeUrl", exchangeUrl);
        }
        openBookUrl(sectionBook.url, sectionBook.id, requestId, recInfo, bundle);
    }

    public void openBookUrl(String url, String bookId, String requestId, String recInfo, Bundle bundle) {
        if (dismissed) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Spaces are removed from the URL before it is passed on to BookEntrance.
        url = url.replace(" ", "");
        if (bundle != null) {
            // The id is recorded before opening so the extras stored under its key can be removed
            // when the dialog closes.
            recommendNames.add(bookId);
            BookEntrance.openBookWithExtras(
                    url,
                    null,
                    new Pair<>(buildRecommendKey(bookId), bundle)
            );
        } else {
            BookEntrance.openBook(url, null);
        }
        MineRely.updateBookTrack(bookId, requestId, recInfo);
        // The dismiss runs 500 ms later instead of at once, after the book open has been started.
        handler.postDelayed(this::dismiss, 500);
    }

    @Override
    public void dismiss() {
        // Routed through DialogHooks; originalDismiss does the actual close and cleanup.
        DialogHooks.onDismiss(this);
    }

    final void originalDismiss() {
        // Set before closing so callbacks still queued on the handler see it and return early.
        dismissed = true;
        // Any exception from the platform dismiss is swallowed so the key cleanup below still
        // runs.
        try {
            super.dismiss();
        } catch (Exception ignore) {
        }
        for (String name : recommendNames) {
            PluginRely.removeRecommendInfo(buildRecommendKey(name));
        }
    }

    final void originalShow() {
        try {
            Window window = getWindow();
            if (window == null) {
                super.show();
            } else {
                // The focus flag is set before super.show and cleared after the navigation bar is
                // hidden, so the system bars can be adjusted as the window appears.
                SystemBarUtil.dialogWindowFocusNotAle(window);
                super.show();
                SystemBarUtil.dialogWindowHideNavigationBar(window);
                SystemBarUtil.dialogWindowClearFocusNotAle(window);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Makes the dialog a full-width sheet at the bottom of the screen whose height
                // follows its content.
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setWindowAnimations(R.style.animation_default_dialog_buttom);
            }
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_ExitAppRecBookDialog", e);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Every exit path calls trackViewOnClick, including the null and quick-click early
        // returns.
        if (v == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Cleared on each click that passes the guards, even for refresh, which leaves the dialog
        // open.
        GlobalFieldRely.isShowingGlobalDialog = false;
        if (v == backImage) {
            dismiss();
            reportClick("关闭", null, null);
        } else if (v == leftButton) {
            jumpToBookstore();
            reportClick("更多免费小说", null, null);
        } else if (v == rightContainer) {
            reload();
            reportClick("换一换", null, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Cancelling by back press or an outside touch is reported with the same close label as the
     * back image.
     */
    private void onCancelled(DialogInterface dialogInterface) {
        reportClick("关闭", null, null);
    }

    /**
     * Only non-empty fields are added to the JSON, and any JSON or tracking exception is ignored
     * so a click still works.
     */
    private void reportClick(String btnName, String bookName, String bookId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "推荐书籍弹窗");
            jsonObject.put("window_name", "推荐书籍弹窗");
            if (!TextUtils.isEmpty(bookName)) {
                jsonObject.put("book_name", bookName);
            }
            if (!TextUtils.isEmpty(bookId)) {
                jsonObject.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(btnName)) {
                jsonObject.put("content", btnName);
            }
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception ignore) {
        }
    }

    /**
     * Sent per exposed adapter item, with the same fixed position and window name as reportClick
     * but a different event name and no button content.
     */
    private void reportWindowContent(String bookName, String bookId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "推荐书籍弹窗");
            jsonObject.put("window_name", "推荐书籍弹窗");
            if (!TextUtils.isEmpty(bookName)) {
                jsonObject.put("book_name", bookName);
            }
            if (!TextUtils.isEmpty(bookId)) {
                jsonObject.put("book_id", bookId);
            }
            SensorsDataHelper.trackEvent2("get_window_content", jsonObject);
        } catch (Exception ignore) {
        }
    }
}
