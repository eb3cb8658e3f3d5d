/*
 * Shows a dark, rounded bottom card that offers to resume the most recent book, listening session
 * or short play. tryShow checks several gates: current visibility, active audio, network, reading
 * time, a per-tab daily show count and a blocked-book check. It then makes the card visible, fills
 * in the progress text, tags the child views with the model, reports the exposure and loads the
 * cover. An auto-dismiss timer on the main handler hides the card with an animation. onPause keeps
 * the unused time in remainingShowTime, and scheduleDismiss later reposts the timer with that
 * remaining time. setPresenter must be called before tryShow, onPause, refreshDismiss,
 * scheduleDismiss or a click, because each of these uses the presenter without a null check.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.RiskBookUtil;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;
import com.torbedor.iReader.ui.view.MultiShapeView;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the close icon, the continue button and the whole card, and
 * tells them apart in onClick by reference.
 */
public class ColdOpenBookPopView extends ConstraintLayout implements View.OnClickListener {




    private MultiShapeView coverView;      // 书籍封面
    private TextView bookNameView;         // 书名
    private TextView kocView;              // koc广告语
    private TextView progressView;         // 阅读进度（第X章）
    private TextView continueButton;       // 继续阅读按钮
    private ImageView closeView;           // 关闭按钮
    private BookLibraryPresenter presenter;
    /**
     * Bound to the main looper, so dismissRunnable always runs on the UI thread and can safely
     * touch the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instance is posted in scheduleDismiss and removed in updateRemainingTime,
     * which is why that removal can cancel the pending dismiss.
     */
    private final Runnable dismissRunnable = this::dismissWithAnim;
    private DismissListener dismissListener;
    /**
     * The uptimeMillis value from the last schedule or update; elapsed display time is measured
     * from it.
     */
    private long curShowedTime = 0;

    private static final String LOG_TAG = "ColdOpenBookPopView";
    /**
     * A single bit in animationFlag that is set while the hide animation runs; dismissWithAnim and
     * onPause both test it.
     */
    private static final int FLAG_DISMISSING = 1 << 2;
    private Animation dismissAnim;
    /**
     * Holds unused display time across a pause. scheduleDismiss reuses it while it is positive and
     * reloads it from config once it is zero or negative.
     */
    private int remainingShowTime; // 剩余显示时间(毫秒)

    /**
     * A per-tab prefix: tryShow appends "_" plus the tab position, so tab 0 counts under
     * "..._OPEN_BOOK_POP_TODAY_SHOW_COUNT_0".
     */
    public static final String SP_KEY_TODAY_SHOW_COUNT = "SP_KEY_OPEN_BOOK_POP_TODAY_SHOW_COUNT";

    /**
     * 标记动画状态标志位, 用于跟踪动画状态
     */
    private int animationFlag = 0; // 默认不处于动画状态
    /**
     * No code in this class clears it, so a view instance reports at most one successful exposure;
     * a failed report leaves it false.
     */
    private boolean statReported;
    /**
     * Written by bindReadProgress and reused later as the position and button text in the click
     * reports.
     */
    private String continueText;


    /**
     * All three constructors end in initView, so the child views are found and the listeners are
     * set whichever inflation path is used.
     */
    public ColdOpenBookPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ColdOpenBookPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColdOpenBookPopView(Context context) {
        super(context);
        initView();
    }

    /**
     * Picks the wording from the model's kind: short plays use episodes with "继续观看", type 26 uses
     * listening, and type 24 uses reading unless its last session was TTS. Only for type 24 in the
     * test1 group is "上次" replaced with a relative day and "阅" removed. For example, a book last
     * read yesterday at chapter 5 becomes "昨天阅读到第5章" and then "昨天读到第5章". An update older than two
     * days keeps "上次".
     */
    private void bindReadProgress(ReadHistoryModel coldBook) {
        //先判断是否精听, 精听优先展示
        BookItem bookItem = DBAdapter.getInstance().queryBookID(coldBook.getBookIdInt(), coldBook.type);
        String progress = "";
        continueText = "继续阅读";
        if (coldBook.isShortPlay()) {
            progress = "上次看到第" + (coldBook).chapIndex + "集";
            continueText = "继续观看";
        } else if ((coldBook).type == 26) { // 听书
            progress = "上次听到第" + (coldBook).chapIndex + "章";
            continueText = "继续听书";
        } else if ((coldBook).type == 24) { // 书籍
            // The listening wording is chosen only when the flag string is exactly "true", the
            // book exists in the DB and its file exists locally; otherwise the reading wording is
            // used.
            if ("true".equals((coldBook).isLastReadStatusTTS) && bookItem != null && FILE.isExist((coldBook).bookPath)) {
                //精听
                progress = "上次听到第" + (coldBook).chapIndex + "章";
                continueText = "继续听书";
            } else if (coldBook.type == 24) {
                progress = "上次阅读到第" + (coldBook).chapIndex + "章";
            }
            if (ABTestUtil.isContinueReadButtonGroup("test1")) {
                // The bounds are today's start minus one and two days in milliseconds; an update
                // exactly at todayStartTime fails the strict check and counts as yesterday.
                long todayStartTime = DATE.getTodayStartTime();
                long updateTime = coldBook.updateTime;
                if (updateTime > todayStartTime) {
                    progress = progress.replace("上次", "今天");
                } else if (updateTime > todayStartTime - 86400000L) {
                    progress = progress.replace("上次", "昨天");
                } else if (updateTime > todayStartTime - 172800000L) {
                    progress = progress.replace("上次", "前天");
                }
                progress = progress.replace("阅", "");
            }
        }
        // Checked last, so an empty readposition or a chapter of zero or less overrides any
        // wording above. continueText keeps the label already chosen.
        if (TextUtils.isEmpty(coldBook.readposition) || (coldBook).chapIndex <= 0) {
            progress = "未开始阅读";
        }

        progressView.setText(progress);
        continueButton.setText(continueText);
        // The label is stored under a keyed tag, which stays separate from the plain tag that
        // setModelTags later fills with the model.
        continueButton.setTag(R.id.read_continue_tv, continueText);
        bindBookInfo(coldBook);
    }


    /**
     * tryShow calls this before fixChapIndex and bindReadProgress, so the card becomes visible and
     * the popup event is tracked before the texts are bound.
     */
    private void showPop(ReadHistoryModel coldBook) {
        setVisibility(VISIBLE);
        ColdReadHelper.setFloatViewHidden(true);
        ColdReadHelper.TrackingParams trackingParams = ColdReadHelper.buildTrackingParams(coldBook.bookId, coldBook.updateTime);
        SensorsDataHelper.trackSingleBookPopup(
                presenter.getLaunchStatusText(),
                presenter.getBookTypeLabel(coldBook),
                trackingParams.days,
                trackingParams.readDuration
        );
        scheduleDismiss();
        ((ViewGroup) getParent()).setVisibility(VISIBLE);
        // The guide pulse plays only in the test1 group and only until the animation's end
        // listener stores the SP flag as true.
        if (ABTestUtil.isContinueReadButtonGroup("test1") && !SPHelper.getInstance().getBoolean("sp_bookstore_continue_read_guide", false)) {
            playContinueGuideAnim();
        }
    }

    private void fixChapIndex(ReadHistoryModel coldBook) {
        // Turns chapter 0 into 1 for type 26, so a listening record with a non-empty readposition
        // shows "第1章" instead of hitting the chapIndex <= 0 "未开始阅读" branch.
        if (coldBook.type == 26 && coldBook.chapIndex == 0) {
            //听书，章节默认设置为1
            coldBook.chapIndex = 1;
        }
    }



    // 执行隐藏动画，动画结束后隐藏
    private void dismissWithAnim() {
        // Returns while a hide is already running, so a second call does not restart the
        // animation.
        if ((animationFlag & FLAG_DISMISSING) == FLAG_DISMISSING) {
            return;
        }
        LOG.D(LOG_TAG, "dismissWithAnim---6---");
        dismissAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_bottom_out_with_alpha);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The bit is set only once the animation actually starts; onPause relies on it to
                // cut a running hide short.
                animationFlag |= FLAG_DISMISSING;
                LOG.D(LOG_TAG, "dismiss anim start mAnimationFlag:" + animationFlag);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation only moves and fades the card; onHidden performs the real GONE and
                // clears the bit.
                onHidden();
                LOG.D(LOG_TAG, "dismiss anim end mAnimationFlag:" + animationFlag);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOG.D(LOG_TAG, "dismiss anim start");
            }
        });
        startAnimation(dismissAnim);
    }


    /**
     * Short plays send get_mod_guidebar with the play id. Everything else sends get_Item with a
     * 1-based content_number, so position 0 is sent as 1. content1 is added only when bindBookInfo
     * has tagged kocView with a non-empty koc string. statReported is set only after the event is
     * sent, so an exception lets a later call retry.
     */
    private void reportShow(ReadHistoryModel coldBook, String buttonText, int position) {
        if (statReported) {
            return;
        }
        try {
            if (coldBook.isShortPlay()) {

                JSONObject paramsJson = new JSONObject();
                paramsJson.put("bar_tab", "书城");
                paramsJson.put("duanju_name", coldBook.bookName);
                paramsJson.put("duanju_id", String.valueOf(coldBook.playId));
                SensorsDataHelper.trackEvent2("get_mod_guidebar", paramsJson);
            } else {

                JSONObject paramsJson = new JSONObject();
                paramsJson.put("page", "书城");
                paramsJson.put("position", buttonText);
                paramsJson.put("content", "阅读进度信息展示");
                paramsJson.put("item_id", coldBook.getBookIdInt());
                paramsJson.put("item_type", "button");
                paramsJson.put("window_type", "单本书");
                paramsJson.put("content_number", position + 1);
                ABTestUtil.getAllKeyValue(paramsJson);
                if (kocView != null && kocView.getTag() instanceof String && !TextUtils.isEmpty((String) kocView.getTag())) {
                    paramsJson.put("content1", (String) kocView.getTag());
                }
                SensorsDataHelper.trackEvent2("get_Item", paramsJson);
            }
            statReported = true;
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Unlike reportShow this has no once-only guard, so every click is sent. For short plays the
     * content key is left out when buttonText is empty, as it is for a whole-card click.
     */
    private void reportClick(ReadHistoryModel coldBook, String buttonText, String clickButtonText) {
        try {
            if (coldBook.isShortPlay()) {

                JSONObject paramsJson = new JSONObject();
                paramsJson.put("bar_tab", "书城");
                if (!TextUtils.isEmpty(buttonText)) {
                    paramsJson.put("content", buttonText);
                }
                paramsJson.put("duanju_name", coldBook.bookName);
                paramsJson.put("duanju_id", String.valueOf(coldBook.playId));
                SensorsDataHelper.trackEvent2("click_mod_guidebar", paramsJson);
            } else {

                JSONObject paramsJson = new JSONObject();
                paramsJson.put("page", "书城");
                paramsJson.put("position", clickButtonText);
                paramsJson.put("item_type", "button");
                paramsJson.put("content", "阅读进度信息展示");
                paramsJson.put("button", buttonText);
                paramsJson.put("item_id", coldBook.bookId);
                paramsJson.put("window_type", "单本书");


                // The model's DB position is sent 1-based, matching reportShow.
                paramsJson.put("content_number", coldBook.mDbPosition + 1);
                ABTestUtil.getAllKeyValue(paramsJson);
                if (kocView != null && kocView.getTag() instanceof String && !TextUtils.isEmpty((String) kocView.getTag())) {
                    paramsJson.put("content1", (String) kocView.getTag());
                }
                SensorsDataHelper.trackEvent2("click_Item", paramsJson);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void initView() {
        // Inflates the layout straight into this ConstraintLayout, so the ids below are looked up
        // on this view itself.
        inflate(getContext(), R.layout.cold_open_book_pop_layout, this);
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), 0xd9000000));
        coverView = findViewById(R.id.cover_iv);
        closeView = findViewById(R.id.close_iv);
        bookNameView = findViewById(R.id.book_name_tv);
        kocView = findViewById(R.id.read_koc_tv);
        progressView = findViewById(R.id.read_progress_tv);
        continueButton = findViewById(R.id.read_continue_tv);
        // Must run after the findViewById calls, because it changes the layout params of the views
        // found there.
        adjustLayout();
        closeView.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // A click anywhere else on the card goes to the final branch of onClick.
        setOnClickListener(this);

    }


    // 动画结束后真正隐藏
    private void onHidden() {
        // Clearing the bit lets dismissWithAnim run again. Zeroing the time makes the next
        // scheduleDismiss load a full duration from config.
        animationFlag &= ~FLAG_DISMISSING; // 清除消失标记位
        remainingShowTime = 0;
        setVisibility(GONE);
        // Undoes the setFloatViewHidden(true) from showPop.
        ColdReadHelper.setFloatViewHidden(false);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Applies 12dp margins and padding and a 24dp button height in code. The instanceof checks
     * skip the margin changes if a child's params are not ConstraintLayout params.
     */
    private void adjustLayout() {
        int padding = Util.dipToPixel2(12);
        int buttonHeight = Util.dipToPixel2(24);
        // logo
        ViewGroup.LayoutParams logoParams = coverView.getLayoutParams();
        if (logoParams instanceof LayoutParams) {
            LayoutParams lpParams = (LayoutParams) logoParams;
            lpParams.leftMargin = padding;
            lpParams.bottomMargin = padding;
            lpParams.topMargin = padding;
            coverView.setLayoutParams(lpParams);
        }
        // title
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bookNameView.setPadding(0, 0, padding, 0);
        kocView.setPadding(0, 0, padding, 0);
        kocView.setTextColor(0xd9ffffff);
        progressView.setPadding(0, 0, padding, 0);
        progressView.setTextColor(0xd9ffffff);
        ViewGroup.LayoutParams buttonParams = continueButton.getLayoutParams();
        if (buttonParams instanceof LayoutParams) {
            LayoutParams lpParams = (LayoutParams) buttonParams;
            lpParams.height = buttonHeight;
            lpParams.rightMargin = padding;
            continueButton.setLayoutParams(lpParams);
            continueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    /**
     * Type 26 builds its cover URL from the type and the numeric id; other kinds use the model's
     * own cover URL. The local cover path serves as the cache key. The error callback falls back
     * to the default cover only when the error's key matches that path. The response callback
     * shows the bitmap only when BM.isRecycle is false and the key matches, and shows the default
     * cover whenever BM.isRecycle is true.
     */
    private void loadCover(ReadHistoryModel coldBook) {
        final String coverUrl;
        //显示封面
        final String localPath = PATH.getBookCoverPath(coldBook.bookPath);
        final String bookCover = coldBook.getBookCover();
        if (coldBook.type == 26) {
            coverUrl = BookshelfManager.getCoverUrl(coldBook.type, coldBook.getBookIdInt());
        } else {
            coverUrl = bookCover;

        }

        VolleyLoader.getInstance().get(coverUrl, localPath, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (error != null && error.mCacheKey.equals(localPath)
                ) {
                    Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.ic_read_end_default_cover_1);
                    coverView.setBitmapInstant(bitmap);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (!BM.isRecycle(response.mBitmap) && response.mCacheKey.equals(localPath)) {
                    coverView.setBitmapInstant(response.mBitmap);
                } else if (BM.isRecycle(response.mBitmap)) {
                    Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.ic_read_end_default_cover_1);
                    coverView.setBitmapInstant(bitmap);
                }
            }
        });
    }

    private void setModelTags(ReadHistoryModel coldBook) {
        // The same model goes on the continue button, the close icon and the card, so onClick can
        // read it from whichever view was tapped.
        continueButton.setTag(coldBook);
        closeView.setTag(coldBook);
        setTag(coldBook);
    }

    public boolean isShowing() {
        // A card that is running its hide animation is still VISIBLE, so it counts as showing and
        // tryShow returns early.
        return getVisibility() == VISIBLE;
    }

    public void playContinueGuideAnim() {
        if (continueButton == null) {
            return;
        }
        // Two separate animators with equal duration and delay run side by side, pulsing the
        // button to 110% twice over 2s, 1s after start.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(continueButton, "scaleX", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(continueButton, "scaleY", 1.0f, 1.1f, 1.0f, 1.1f, 1.0f);
        scaleX.setDuration(2000);
        scaleY.setDuration(2000);
// 设置 startDelay 来控制开始时间
        scaleX.setStartDelay(1000);
        scaleY.setStartDelay(1000);
        // Only scaleX carries the listener, so the SP flag is written once when that animator
        // ends.
        scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                SPHelper.getInstance().setBoolean("sp_bookstore_continue_read_guide", true);
            }
        });
        scaleX.start();
        scaleY.start();

    }

    /**
     * The order of the early returns matters: showing, audio active, no network, then config
     * checks. With a non-empty config list, a book must meet the read-time rule and the daily
     * per-tab cap. With an empty list only tab 0 shows, using the fallback history model without
     * those checks. A blocked-book check, a null check and an empty-name check follow before the
     * card is shown.
     */
    public void tryShow(final int tabPosition) {

        //如果当前正在展示---直接认为已经展示了
        if (isShowing()) {
            LOG.D(LOG_TAG, "继续阅读:续读条展示中");
            return;
        }

        //如果当前正在播放精听的话则不显示
        if (ColdReadHelper.isTtsActive()) {
            LOG.D(LOG_TAG, "继续阅读:音频浮动条展示中，不显示续读条");
            return;
        }

        //如果没有网络则不显示
        if (NetUtil.isNetInvalid()) {
            LOG.D(LOG_TAG, "继续阅读:无网不显示继续阅读");
            return;
        }

        ReadHistoryModel coldBook = null;
        if (presenter.getBookList() != null && !presenter.getBookList().isEmpty()) {
            // 1. 获取阅读时长
            int readDuration = presenter.getCurrentItemType();
            if (readDuration < 0) {
                // 如果配置的阅读时长为负数，认为配置错误，不显示
                LOG.D(LOG_TAG, "继续阅读:获取服务端readDuration < 0");
                return;
            }
            // 2. 查找符合时长要求的最近阅读书籍
            boolean hasChecked = presenter.isCurrentItemReady(); // 弹窗配置项是否已经检查过
            // When the presenter reports the item as ready, only the last-read book is considered;
            // otherwise the most recent qualifying book within the day window is used.
            if (hasChecked) {
                // 弹窗配置项已经检查过, 仅检查上次阅读的书是否符合时长要求
                coldBook = ColdReadHelper.getLastReadBookModel();
                if (coldBook != null) {
                    // 3. 检查总时长是否达到要求
                    int totalReadTime = TaskDBAdapter.getInstance().queryTotalReadTimeForBook(
                            Account.getInstance().getUserName(), coldBook.bookId);

                    // The minutes are multiplied by 60 to compare with totalReadTime, which the
                    // log labels as seconds. For example, 5 gives 300s, so a book read for 250s is
                    // rejected.
                    if (totalReadTime < presenter.getCurrentItemType() * 60) {
                        LOG.D(LOG_TAG, "继续阅读:仅限上次阅读,阅读时长不达标；" +
                                " bookName:" + coldBook.bookName +
                                " totalReadTime:" + totalReadTime + "s" +
                                " mContinueReadReadDuration:" + presenter.getCurrentItemType() * 60 + "s");
                        return;
                    }

                } else {
                    // 没有阅读记录，不显示
                    LOG.D(LOG_TAG, "继续阅读:coldBook is null");
                    return;
                }
            } else {
                List<ReadHistoryModel> resentlyReadBooks = null;
                // Falls back to a 7-day window when there is no current item.
                int continueReadDays = presenter.getCurrentItem() != null ? presenter.getCurrentItem().lastReadingDayNum : 7; // 默认最近7天
                resentlyReadBooks = ColdReadHelper.getRecentlyReadBooks(presenter.getCurrentItemType() * 60, continueReadDays);
                // The returned list is used without a null check, and its first element is taken
                // as the most recent book.
                if (!resentlyReadBooks.isEmpty()) {
                    coldBook = resentlyReadBooks.get(0); // 取最近阅读的书籍
                }
            }
            int showChance = -1;
            boolean isClesckedToday = false;
            // 判断当前配置项今日是否已点击过, 已点击过则不计入今日显示次数
            if (presenter.getCurrentItem() != null) {
                showChance = presenter.getCurrentItem().showChance;
                // When today's click for this showChance is recorded, the daily cap is neither
                // checked nor incremented.
                isClesckedToday = ColdReadHelper.isClickedToday(showChance);
            }
            if (isClesckedToday) {
                LOG.D(LOG_TAG, "今日已点击过：pop,showChance:" + showChance);
            } else {
                // 获取今日显示次数
                int todayCount = AdUtil.getTodayCount(SP_KEY_TODAY_SHOW_COUNT + "_" + tabPosition);
                LOG.D(LOG_TAG, "今日显示次数:pop,showChance:" + showChance + " todayCount:" + todayCount + " maxCount:" + presenter.getCurrentItemSource());
                // With a cap of 3, counts 0, 1 and 2 pass and are bumped to 1, 2 and 3; the fourth
                // call sees 3 >= 3 and returns.
                if (todayCount >= presenter.getCurrentItemSource()) {
                    // 已超过今日最大显示次数，不显示
                    LOG.D(LOG_TAG, "已超过今日最大显示次数:pop,showChance:" + showChance + " todayCount:" + todayCount + " maxCount:" + presenter.getCurrentItemSource());
                    return;
                }
                // 更新今日显示次数
                AdUtil.setTodayCount(SP_KEY_TODAY_SHOW_COUNT + "_" + tabPosition,
                        AdUtil.getTodayCount(SP_KEY_TODAY_SHOW_COUNT + "_" + tabPosition) + 1);
            }
        } else {
            // 配置列表为空，非冷启动不显示
            if (tabPosition != 0) {
                LOG.D(LOG_TAG, "续读配置为空:非冷启动-续读条不显示");
                return;
            } else {
                LOG.D(LOG_TAG, "续读配置为空:冷启动-续读条一直显示");
                //兜底的话只展示最近阅读的书籍
                coldBook = ColdReadHelper.getReadHistoryModel(true, false);
            }
        }
        // 5. 如果找到符合条件的书籍，显示弹窗
        if (coldBook == null) {
            LOG.D(LOG_TAG, "继续阅读:没查到上次阅读书籍");
            return;
        }
        // A model whose id RiskBookUtil flags is never shown.
        if (RiskBookUtil.isRiskBookIdWithToast(coldBook.bookId, false)) {
            LOG.D("risk_ContinueRead", "继续阅读:上次阅读书籍被屏蔽了，不显示");
            return;
        }
        try {
            if (!TextUtils.isEmpty(coldBook.bookName)) {
                //show
                showPop(coldBook);
                fixChapIndex(coldBook);

                bindReadProgress(coldBook);

                //set tag
                setModelTags(coldBook);
                reportShow(coldBook, continueText, coldBook.mDbPosition);
                loadCover(coldBook);
            }
        } catch (Exception e) {
            // If a step throws after showPop, the card may already be visible with partly bound
            // content.
            CrashHandler.throwCustomCrash("DJ_CRASH_Coldpop", e);
            LOG.e(e);
        }
    }

    public void onPause() {
        // 配置列表为空的情况 表示一直展示
        if (presenter.getBookList() == null || presenter.getBookList().isEmpty()) {
            LOG.D(LOG_TAG, "postDismiss: 续读配置列表为空，不设置消失时间");
        }

        LOG.D(LOG_TAG, "--2---onPause mAnimationFlag:" + animationFlag);
        LOG.D(LOG_TAG, "--1---onPause is dismiss ing:" + (animationFlag & FLAG_DISMISSING));
        // If the pause arrives mid-hide, the animation is cancelled and the card is hidden at
        // once, so it does not reappear visible on resume.
        if (dismissAnim != null && (animationFlag & FLAG_DISMISSING) == FLAG_DISMISSING) { // 隐藏时还在执行动画
            LOG.D(LOG_TAG, "onPause时，仍然在执行隐藏动画， 直接隐藏");
            dismissAnim.cancel(); // 取消隐藏动画，执行最终隐藏
            onHidden();
        }
        // This runs even after onHidden has zeroed the time, which pushes it to zero or below, so
        // the next scheduleDismiss loads a full duration.
        updateRemainingTime();
    }

    /**
     * With a non-empty config the card is hidden at once through onHidden, skipping the animation
     * and notifying the listener. The fallback card is left showing.
     */
    public void refreshDismiss() {
        // 配置列表为空的情况 表示一直展示
        if (presenter.getBookList() != null && !presenter.getBookList().isEmpty()) {
            onHidden();
        } else {
            LOG.D(LOG_TAG, "refreshHasRealShow: 续读配置列表为空，不消失");
            // 配置为空(兜底配置) 一直展示
        }
    }

    /**
     * Cancels the pending dismiss and subtracts the time shown so far. For example, 8000ms
     * scheduled at uptime 1000 and paused at 4000 leaves 5000, which scheduleDismiss then posts.
     */
    public void updateRemainingTime() {
        handler.removeCallbacks(dismissRunnable);
        LOG.D(LOG_TAG, "隐藏 触发刷新延迟消失时间 mCurShowedTime:" + curShowedTime);
        long currentTime = SystemClock.uptimeMillis();
        LOG.D(LOG_TAG, "已展示的时间：" + (currentTime - curShowedTime));
        remainingShowTime -= (int) (currentTime - curShowedTime);
        curShowedTime = currentTime;
    }

    /**
     * Fired from onHidden and from the close-icon click.
     */
    public interface DismissListener {
        void onDismiss();
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * With a koc line, the title row shows the koc text and the second row shows "书名：" plus the
     * book name, with a 3dp gap above the progress. Without one, the title shows the name and the
     * koc row is hidden, with a 6dp gap. The kocView tag stores the koc string, or an empty
     * string, for the reports.
     */
    public void bindBookInfo(ReadHistoryModel model) {
        if (model == null) return;
        if (TextUtils.isEmpty((model.kocValue))) {
            ViewGroup.LayoutParams progressParams = progressView.getLayoutParams();
            if (progressParams instanceof LayoutParams) {
                ((LayoutParams) progressParams).topMargin = Util.dipToPixel2(6); // 没有 kocValue 时，进度条适当下沉
            }
            // setLayoutParams is called even when the margin was not changed, which requests a
            // fresh layout.
            progressView.setLayoutParams(progressParams);
            bookNameView.setText(model.bookName);
            kocView.setVisibility(GONE);
            kocView.setTag("");
        } else {
            ViewGroup.LayoutParams progressParams = progressView.getLayoutParams();
            if (progressParams instanceof LayoutParams) {
                ((LayoutParams) progressParams).topMargin = Util.dipToPixel2(3);
            }
            progressView.setLayoutParams(progressParams);
            bookNameView.setText(model.kocValue);
            kocView.setText("书名：" + model.bookName);
            kocView.setTag(model.kocValue);
            kocView.setVisibility(VISIBLE);
        }
    }

    public void scheduleDismiss() {
        // An empty config list means the fallback card, which never times out.
        if (presenter.getBookList() == null || presenter.getBookList().isEmpty()) {

            LOG.D(LOG_TAG, "postDismiss: 续读配置列表为空，不设置消失时间");
            return;
        }
        // 6. 设置新的消失任务
        if (remainingShowTime <= 0) {
            // getCurrentItemFlag is treated as seconds, so a value of 8 gives 8000ms.
            remainingShowTime = presenter.getCurrentItemFlag() * 1000;
        }
        curShowedTime = SystemClock.uptimeMillis(); // 记录当前时间
        LOG.D(LOG_TAG, "设置变更消失时间， 消失时间：" + remainingShowTime);
        // Posts without removing an earlier post; only updateRemainingTime removes it.
        handler.postDelayed(dismissRunnable, remainingShowTime);

    }

    public void setCover(Bitmap bitmap) {
        // This uses setBitmap, while loadCover's callbacks use setBitmapInstant.
        coverView.setBitmap(bitmap);
    }

    public void setPresenter(BookLibraryPresenter presenter) {
        // Must be set before any method that reads the presenter, because none of them check it
        // for null.
        this.presenter = presenter;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The tag is cast to the model, so setModelTags must have run before the first click; a
        // null tag would fail on the next line.
        ReadHistoryModel coldBook = (ReadHistoryModel) v.getTag();
        ColdReadHelper.TrackingParams trackingParams = ColdReadHelper.buildTrackingParams(coldBook.bookId, coldBook.updateTime);

        // The close branch hides with setVisibility directly rather than onHidden. animationFlag
        // and remainingShowTime stay as they are, and the posted dismiss is not removed.
        if (closeView == v) {
            setVisibility(GONE);
            ColdReadHelper.coldOpenBlocked = true;
            // 统一埋点
            reportClick(coldBook, "关闭", continueText);
            SensorsDataHelper.trackSingleBookClick(
                    presenter.getLaunchStatusText(),
                    presenter.getBookTypeLabel(coldBook),
                    "关闭",
                    trackingParams.days,
                    trackingParams.readDuration
            );
            ColdReadHelper.setFloatViewHidden(false);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        } else if (continueButton == v) {
            // The continue button and the card both delegate to the presenter. The keyed tag under
            // read_continue_tv is set only on continueButton, not on the card.
            presenter.onContinueClick(v, R.id.read_continue_tv);
            // 统一埋点
            reportClick(coldBook, continueText, continueText);
            SensorsDataHelper.trackSingleBookClick(
                    presenter.getLaunchStatusText(),
                    presenter.getBookTypeLabel(coldBook),
                    "继续阅读",
                    trackingParams.days,
                    trackingParams.readDuration
            );
        } else {
            presenter.onContinueClick(v, R.id.read_continue_tv);
            // 统一埋点
            reportClick(coldBook, "", continueText);
            SensorsDataHelper.trackSingleBookClick(
                    presenter.getLaunchStatusText(),
                    presenter.getBookTypeLabel(coldBook),
                    "书籍",
                    trackingParams.days,
                    trackingParams.readDuration
            );
        }
        // Called after every branch, so each of the three clicks also goes to the auto-track
        // helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
