/*
 * A ConstraintLayout popup that shows up to four recently read books on a cold start, opens one
 * through the presenter when tapped, and hides itself after a timed delay. showBooks waits 1000 ms
 * on the application handler, then runs showWithAnim and binds each book into its slot. The end of
 * the entry animation starts the dismiss timer on the main-looper handler, which leads to
 * dismissWithAnim and then dismiss, and dismiss notifies the DismissListener. handlePause and
 * resumeDismissTimer let the host freeze and restart that countdown, with remainingShowTime and
 * shownAtMillis tracking the time left. setPresenter must be called before showBooks, and every
 * visibility change is mirrored into ColdReadHelper's float-view state.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.List;

import org.json.JSONObject;

public class ColdOpenBookPopView3 extends ConstraintLayout {

    private static final String TAG = "ColdOpenBookPopView3";

    public static final String TODAY_SHOW_COUNT_KEY = "SP_KEY_OPEN_BOOK_POP3_TODAY_SHOW_COUNT";

    /**
     * Bit in mAnimationFlag that is set while the entry animation runs; it differs from
     * FLAG_DISMISSING (0x04), so each state can be tested on its own.
     */
    private static final int FLAG_SHOW_ANIMATION = 2;
    /**
     * Caps the number of bound slots; the four view arrays use this size and initViews fills
     * exactly four entries, so changing it also needs matching layout views.
     */
    private final static int MAX_BOOKS = 4;
    /**
     * Milliseconds left before auto-dismiss. Example: a presenter flag of 5 gives 5000; pausing
     * 2000 ms after resume leaves 3000, and resume then posts a 3000 ms delay.
     */
    private int remainingShowTime;// 剩余的显示时间，  pause时记录剩余时间，resume时取剩余时间重新开启timer
    private Animation showAnim;
    private Animation dismissAnim;

    private RoundImageView firstBookImg;
    private RoundImageView secondBookImg;
    private RoundImageView thirdBookImg;
    private RoundImageView forthBookImg;

    private TextView firstBookName;
    private TextView secondBookName;
    private TextView thirdBookName;
    private TextView forthBookName;

    private ImageView firstPlayIcon;
    private ImageView secondPlayIcon;
    private ImageView thirdPlayIcon;
    private ImageView forthPlayIcon;


    private View firstStroke;
    private View secondStroke;
    private View thirdStroke;
    private View fourthStroke;

    private ImageView closeButton;

    private BookLibraryPresenter continueReadPresenter;
    private RoundImageView[] bookImages = new RoundImageView[MAX_BOOKS];
    private ImageView[] playIcons = new ImageView[MAX_BOOKS];
    private TextView[] bookNames = new TextView[MAX_BOOKS];
    private View[] strokes = new View[MAX_BOOKS];

    /**
     * Posts and removes the dismiss timer; removeCallbacks only matches the exact Runnable
     * instance, which is why dismissRunnable is kept in a final field.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = this::dismissWithAnim;
    private DismissListener dismissListener;

    /**
     * Uptime timestamp of the last resume or pause, used as the start of the next elapsed-time
     * subtraction.
     */
    private long shownAtMillis = 0;

    /**
     * Sends a "get_window_content" event for one bound book; exceptions are logged and swallowed
     * so analytics errors cannot stop the binding loop.
     */
    private void reportBookExposure(boolean isContinueRead, boolean is_system_recommendation, String book_name, int book_id, String element_type) {
        try {

            JSONObject jo = new JSONObject();
            jo.put("window_name", "引导弹窗");
            jo.put("is_recommend", isContinueRead);
            jo.put("is_system_recommendation", is_system_recommendation);
            jo.put("book_name", book_name);
            jo.put("book_id", book_id);
            jo.put("elemant_type", element_type);
            SensorsDataHelper.trackEvent2("get_window_content", jo);
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Each constructor calls initViews, so the slot arrays are filled however the view is created.
     */
    public ColdOpenBookPopView3(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ColdOpenBookPopView3(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColdOpenBookPopView3(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Makes the panel visible and starts the entry animation; the dismiss timer is started only
     * when that animation ends.
     */
    private void showWithAnim() {
        this.setVisibility(View.VISIBLE);
        reportPopShow();
        // 设置展示时间
        remainingShowTime = continueReadPresenter.getCurrentItemFlag() * 1000;

        LOG.D(TAG, "showWithAnim---7---");
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_bottom_in_with_alpha);

        showAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Set at animation start so that handlePause can tell the entry animation is still
                // running.
                mAnimationFlag |= FLAG_SHOW_ANIMATION;
                LOG.D(TAG, "show anim start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LOG.D(TAG, "show anim end");
                handleShowAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOG.D(TAG, "show anim start");
            }

        });
        this.startAnimation(showAnim);
    }

    /**
     * Bitmask holding FLAG_SHOW_ANIMATION (2) and FLAG_DISMISSING (4).
     */
    private int mAnimationFlag = 0;

    /**
     * Reached from onAnimationEnd and from handlePause after cancel; whichever call comes first
     * clears the bit and starts the timer, and later calls find the bit clear and do nothing, so
     * the timer is not posted twice.
     */
    private void handleShowAnimationEnd() {
        LOG.D(TAG, "handleShowAnimationEnd (mAnimationFlag & FLAG_SHOW_ANIMATION) == FLAG_SHOW_ANIMATION:" + ((mAnimationFlag & FLAG_SHOW_ANIMATION) == FLAG_SHOW_ANIMATION));

        if((mAnimationFlag & FLAG_SHOW_ANIMATION) == FLAG_SHOW_ANIMATION){
            mAnimationFlag &= (~FLAG_SHOW_ANIMATION);
            LOG.D(TAG, "mAnimationFlag:" + mAnimationFlag);
            // 开启timer
            resumeDismissTimer();
        }
    }


    /**
     * Returns 0 for a null model or an id that fails to parse, e.g. "abc" is logged and gives 0.
     */
    private int getBookId(ReadHistoryModel bookModel) {
        if(bookModel == null){
            return 0;
        }
        int bookId = 0;
        try {
            // For type 31 the id is parsed as a long and cast, so values above Integer.MAX_VALUE
            // wrap instead of throwing; other types go through Integer.parseInt.
            bookId = bookModel.type == 31 ? (int)Long.parseLong(bookModel.bookId) : Integer.parseInt(bookModel.bookId);
        } catch (Exception e) {
            LOG.e(e);
        }
        return bookId;
    }


    /**
     * Records the click against the current item's showChance, opens the book, hides the panel,
     * and reports the click with is_recommend true only for slot 0.
     */
    @SensorsDataInstrumented
    private void onCoverClick(ReadHistoryModel readHistoryModel, int location, View v) {
        // 续阅点击
        if (continueReadPresenter != null && continueReadPresenter.getCurrentItem() != null) {
            ColdReadHelper.markTodayClicked(continueReadPresenter.getCurrentItem().showChance);
        }

        if (continueReadPresenter != null) {
            continueReadPresenter.doContinueRead(readHistoryModel, "继续阅读", true);
        }
        setVisibility(GONE);
        reportBookClick(location == 0, readHistoryModel);

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Behaves the same as a cover click, so the name and the cover open the same book.
     */
    @SensorsDataInstrumented
    private void onNameClick(ReadHistoryModel readHistoryModel, int location, View v) {
        // 续阅点击
        if (continueReadPresenter != null && continueReadPresenter.getCurrentItem() != null) {
            ColdReadHelper.markTodayClicked(continueReadPresenter.getCurrentItem().showChance);
        }

        if (continueReadPresenter != null) {
            continueReadPresenter.doContinueRead(readHistoryModel, "继续阅读", true);
        }
        setVisibility(GONE);
        reportBookClick(location == 0, readHistoryModel);

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Hides the panel, blocks the cold-open flow through a static flag, reports the close, and
     * notifies the listener.
     */
    @SensorsDataInstrumented
    private void onCloseClick(View v) {
        // 关闭
        setVisibility(GONE);
        // Within this class only the close button sets this flag; book clicks and timed dismissal
        // leave it unchanged.
        ColdReadHelper.coldOpenBlocked = true;
        reportCloseClick();
        ColdReadHelper.setFloatViewHidden(false);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void reportCloseClick() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("window_name", "引导弹窗");
            jo.put("content", "关闭");
            SensorsDataHelper.trackEvent2("click_window", jo);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Unlike the exposure event, book_id is sent here as the model's raw string. A null model
     * throws inside the try, and the error is only logged.
     */
    private void reportBookClick(boolean isContinueRead, ReadHistoryModel readHistoryModel) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("window_name", "引导弹窗");
            jo.put("is_recommend", isContinueRead);
            jo.put("is_system_recommendation", readHistoryModel.isRecommend);
            jo.put("book_name", readHistoryModel.bookName);
            jo.put("book_id", readHistoryModel.bookId);
            jo.put("elemant_type", getElementType(readHistoryModel));
            SensorsDataHelper.trackEvent2("click_window", jo);
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    private void reportPopShow(){
        try{
            JSONObject jo = new JSONObject();
            jo.put("window_name","引导弹窗");
            SensorsDataHelper.trackEvent2("pop_window", jo);
        }catch(Exception e){
            LOG.e(e);
        }
    }

    /**
     * Must be set before showBooks, because showWithAnim reads the current item flag from it.
     */
    public void setPresenter(BookLibraryPresenter presenter) {
        continueReadPresenter = presenter;
    }


    /**
     * 暂停消失timer，并扣除已展示的时间
     */
    public void pauseDismissTimer() {
        handler.removeCallbacks(dismissRunnable);
        LOG.D(TAG, "隐藏 触发刷新延迟消失时间 mCurShowedTime:" + shownAtMillis);
        // Example: 5000 ms remaining, resumed at uptime 10000 and paused at 12500, leaves 2500.
        // Before the first resume shownAtMillis is 0, so the whole uptime is subtracted, the value
        // goes negative, and resumeDismissTimer then posts nothing.
        long curUpdateTime = SystemClock.uptimeMillis();
        LOG.D(TAG, "已展示的时间：" + (curUpdateTime - shownAtMillis));
        remainingShowTime = remainingShowTime - (int)(curUpdateTime - shownAtMillis);
        // Moves the reference point to now, so the next subtraction starts from this pause.
        shownAtMillis = curUpdateTime;
    }

    /**
     * Does nothing for a null or empty list. The parent is made visible at once and must be a
     * ViewGroup, while showing and binding wait 1000 ms on the application handler; removing
     * dismissRunnable does not cancel that delayed post.
     */
    public void showBooks(List<ReadHistoryModel> books) {

        if (books == null || books.size() <= 0) {
            return;
        }
        ((ViewGroup) getParent()).setVisibility(VISIBLE);

        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showWithAnim();
                // Example: six books bind slots 0 to 3; two books bind slots 0 and 1 and leave
                // slots 2 and 3 at their layout defaults.
                int bindSize = Math.min(books.size(), MAX_BOOKS);
                for (int i = 0; i < bindSize; i++) {
                    ReadHistoryModel bookModel = books.get(i);
                    // Overwrites the caller's model with its slot index.
                    bookModel.mDbPosition = i;
                    // Only the first slot is reported as the continue-read entry.
                    reportBookExposure(i == 0, bookModel.isRecommend, bookModel.bookName, getBookId(bookModel), getElementType(bookModel));
                    bindBook(i, bookModel);
                }
            }
        }, 1000);
    }

    /**
     * 重新开启timer
     */
    public void resumeDismissTimer() {
        // A negative remainder posts nothing and zero posts for the next loop pass; shownAtMillis
        // is reset either way, so a later pause measures from here.
        int disTime = remainingShowTime;
        shownAtMillis = SystemClock.uptimeMillis();
        LOG.D(TAG, "设置变更消失时间， 消失时间：" + disTime);
        if (disTime >= 0) {
            handler.postDelayed(dismissRunnable, disTime);
        }
    }

    /**
     * Fills one slot; the load callbacks use the captured index, so each result lands in its own
     * slot even if loads finish out of order.
     */
    private void bindBook(final int index, final ReadHistoryModel bookModel) {
        if (index >= MAX_BOOKS) {
            return;
        }
        bookNames[index].setText(bookModel.bookName);
        // A 4 dp corner radius, converted to pixels.
        bookImages[index].setRadius(Util.dipToPixel2(4));
        bookImages[index].setOnClickListener(view -> onCoverClick(bookModel, index, view));
        bookNames[index].setOnClickListener(view -> onNameClick(bookModel, index, view));

        ZyImageLoaderListener listener = new ZyImageLoaderListener() {
            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {
                // Only slot 0 shows its stroke, and it appears once loading finishes, whether or
                // not it succeeded.
                if (index == 0) {
                    strokes[index].setVisibility(VISIBLE);
                }
                bookImages[index].setImageResource(R.drawable.ic_read_end_default_cover_1);
            }

            @Override
            public void onResponse(Bitmap resource, String url, boolean isCache) {
                // A recycled bitmap cannot be drawn, so the default cover is used instead.
                if (!(BM.isRecycle(resource))) {
                    bookImages[index].setImageBitmap(resource);
                } else {
                    bookImages[index].setImageResource(R.drawable.ic_read_end_default_cover_1);
                }
                if (index == 0) {
                    strokes[index].setVisibility(VISIBLE);
                }
            }
        };
        // RGB_565 stores no alpha and uses two bytes per pixel.
        PluginRely.loadImage(bookModel.getBookCover(), listener, 0, 0, Bitmap.Config.RGB_565);
        // The play icon is only ever made visible here, never hidden.
        if (bookModel.isTingOrAlbum()) {
            playIcons[index].setVisibility(VISIBLE);
        }
    }


    /**
     * 出现之后，消失
     */
    public void dismiss() {
        // Clearing the bit lets a later dismissWithAnim run again; hiding through setVisibility
        // also shows the float view again.
        mAnimationFlag &= (~FLAG_DISMISSING);
        this.setVisibility(GONE);
        ColdReadHelper.setFloatViewHidden(false);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The float view is hidden while this panel is VISIBLE and shown for GONE or INVISIBLE,
        // including when the click handlers hide the panel.
        ColdReadHelper.setFloatViewHidden(visibility == VISIBLE);
    }

    /**
     * Reflects only this view's own visibility, not its parent's.
     */
    public boolean isShowing() {
        return this.getVisibility() == VISIBLE;
    }


    /**
     * 暂停时直接结束正在执行的动画，并暂停消失timer
     */
    public void handlePause() {
        LOG.D(TAG, "--2---onPause mAnimationFlag:" + mAnimationFlag);
        LOG.D(TAG, "--1---onPause isshow ing:" + (mAnimationFlag & FLAG_SHOW_ANIMATION));
        // Order matters: finishing the entry animation posts the timer, and pauseDismissTimer at
        // the end removes it again and stores the remaining time.
        if(showAnim != null && (mAnimationFlag & FLAG_SHOW_ANIMATION) == FLAG_SHOW_ANIMATION){
            LOG.D(TAG, "onPause时，仍然在执行展示动画， 直接显示");
            // 马上要显示
            showAnim.cancel();
            handleShowAnimationEnd();
        }
        LOG.D(TAG, "--1---onPause is dismiss ing:" + (mAnimationFlag & FLAG_DISMISSING));
        // A dismissal that was already in progress is completed at once instead of being left
        // half-animated.
        if(dismissAnim != null && (mAnimationFlag & FLAG_DISMISSING) == FLAG_DISMISSING){
            LOG.D(TAG, "onPause时，仍然在执行隐藏动画， 直接隐藏");
            dismissAnim.cancel();
            dismiss();
        }
        pauseDismissTimer();
    }

    /**
     * Bit set while the exit animation runs and cleared in dismiss.
     */
    private static final int FLAG_DISMISSING = 0x04;
    private void dismissWithAnim() {

        // The bit is set in onAnimationStart, so it blocks a second call only once the exit
        // animation has actually started.
        int mask = mAnimationFlag & FLAG_DISMISSING;
        if (mask == FLAG_DISMISSING) {
            return;
        }

        LOG.D(TAG, "dismissWithAnim---6---");
        dismissAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_bottom_out_with_alpha);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimationFlag |= FLAG_DISMISSING;
                LOG.D(TAG, "dismiss anim start mAnimationFlag:" + mAnimationFlag);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden and the listener notified only after the exit animation
                // ends.
                dismiss();
                LOG.D(TAG, "dismiss anim end mAnimationFlag:" + mAnimationFlag);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOG.D(TAG, "dismiss anim start");
            }
        });
        this.startAnimation(dismissAnim);
    }

    /**
     * Inflates the layout into this view, styles the covers and names, and fills the slot arrays
     * in order.
     */
    private void initViews() {
        inflate(getContext(), R.layout.cold_open_continue_read_3, this);
        LOG.D(TAG, "ColdOpenBookPopView3 setbg");
        this.setBackground(getResources().getDrawable(R.drawable.bg_continue_read));
        this.setPadding(0, 0, 0, Util.dipToPixel2(18));
        firstBookImg = findViewById(R.id.iv_first_book_img);
        secondBookImg = findViewById(R.id.iv_second_book_img);
        thirdBookImg = findViewById(R.id.iv_third_book_img);
        forthBookImg = findViewById(R.id.iv_forth_book_img);

        // Slots 1 to 3 are drawn as circles; slot 0 keeps the rounded corners set in bindBook.
        secondBookImg.setCircle(true);
        thirdBookImg.setCircle(true);
        forthBookImg.setCircle(true);

        firstBookName = findViewById(R.id.tv_first_book_name);
        secondBookName = findViewById(R.id.tv_second_book_name);
        thirdBookName = findViewById(R.id.tv_third_book_name);
        forthBookName = findViewById(R.id.tv_forth_book_name);

        firstBookName.getPaint().setFakeBoldText(true);
        secondBookName.getPaint().setFakeBoldText(true);
        thirdBookName.getPaint().setFakeBoldText(true);
        forthBookName.getPaint().setFakeBoldText(true);

        firstPlayIcon = findViewById(R.id.iv_first_play);
        secondPlayIcon = findViewById(R.id.iv_second_play);
        thirdPlayIcon = findViewById(R.id.iv_third_play);
        forthPlayIcon = findViewById(R.id.iv_forth_play);


        firstStroke = findViewById(R.id.stroke_first_img);
        secondStroke = findViewById(R.id.stroke_second_img);
        thirdStroke = findViewById(R.id.stroke_third_img);
        fourthStroke = findViewById(R.id.stroke_fourth_img);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this::onCloseClick);

        // A click listener makes the panel clickable, so taps on its empty area are handled here
        // and do not reach the views beneath it.
        setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));

        // Array index equals book position, which is how bindBook and the load callbacks find
        // their views.
        bookImages[0] = firstBookImg;
        bookImages[1] = secondBookImg;
        bookImages[2] = thirdBookImg;
        bookImages[3] = forthBookImg;

        playIcons[0] = firstPlayIcon;
        playIcons[1] = secondPlayIcon;
        playIcons[2] = thirdPlayIcon;
        playIcons[3] = forthPlayIcon;

        bookNames[0] = firstBookName;
        bookNames[1] = secondBookName;
        bookNames[2] = thirdBookName;
        bookNames[3] = forthBookName;

        strokes[0] = firstStroke;
        strokes[1] = secondStroke;
        strokes[2] = thirdStroke;
        strokes[3] = fourthStroke;

    }

    /**
     * Maps the model's numeric type to the analytics element label: 26, 28 and 31 each get their
     * own label, and every other value falls back to "book".
     */
    private String getElementType(ReadHistoryModel readHistoryModel) {
        String element_type = "book";
        switch (readHistoryModel.type) {
            case 26:
                element_type = "listen";
                break;
            case 28:
                element_type = "carton";
                break;
            case 31:
                element_type = "duanju";
                break;
            default:
                element_type = "book";
        }
        return element_type;
    }

    /**
     * Called from dismiss and from the close button; a book click hides the panel without calling
     * it.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Holds a single listener and replaces any earlier one; null is allowed because every caller
     * checks it.
     */
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
