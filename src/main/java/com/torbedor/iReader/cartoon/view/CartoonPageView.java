/*
 * Shows one comic page inside a pager item, switching between a zoomable image, a loading or retry
 * overlay, a page-number label and a paid-chapter sale panel as calls come in. bindPage or
 * loadChapter put the view into the loading state, and showBitmap, showError or showSale end it.
 * Tapping the retry icon asks the PageViewListener for either the page stored in the view tag or,
 * when that page index is invalid, the chapter held in chapterId. As an Observer it receives a
 * Boolean that decides whether the progress spinner may appear.
 */
package com.torbedor.iReader.cartoon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionEventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressBar;

import java.util.Observable;
import java.util.Observer;

public class CartoonPageView extends RelativeLayout implements Observer {

    /**
     * Callback set through setListener; each retry tap calls one of these two methods.
     */
    public interface PageViewListener {
        void onPageRequested(CartoonPaintHead.Page page);

        void onChapterRequested(int chapterId);
    }

    private PageViewListener listener;
    private LinearLayout loadingLayout;
    private MaterialProgressBar progressBar;
    private ImageView loadingView;
    private TextView positionText;
    private ZoomImageView pageImage;
    private Paint paint;
    /**
     * True from showLoading until the next showBitmap or showError; read by
     * updateProgressVisibility.
     */
    private boolean loading;
    private int chapterId;
    /**
     * Last Boolean pushed through update; it starts true so the spinner can show before any
     * notification arrives.
     */
    private boolean enabled = true;
    private CartoonSaleView saleView;

    public CartoonPageView(Context context) {
        super(context);
        initViews(context);
    }

    public CartoonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        inflate(context, R.layout.cartoon_viewpager_item, this);
        loadingLayout = (LinearLayout) findViewById(R.id.cartoon_page_loading_layout);
        positionText = (TextView) findViewById(R.id.cartoon_viewpager_item_position_tv);
        loadingView = (ImageView) findViewById(R.id.cartoon_loading_view);
        pageImage = (ZoomImageView) findViewById(R.id.cartoon_viewpager_item_iv);
        progressBar = (MaterialProgressBar) findViewById(R.id.cartoon_progress);
        saleView = (CartoonSaleView) findViewById(R.id.cartoon_sale_view);
        loadingView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retry handler. The page to reload comes from the view tag under R.id.tag_key,
                // which the owner sets. With no listener, only the tracking call runs. The view
                // enters loading before the request is made, so a reply that arrives through
                // showBitmap or showError lands after that state change.
                LOG.I("GZGZ_Cartoon", "onClick CartoonPageView=" + CartoonPageView.this.toString() + "     " + chapterId);
                CartoonPaintHead.Page page = (CartoonPaintHead.Page) getTag(R.id.tag_key);
                if (listener != null) {
                    showLoading();
                    // When CartoonBookUtils rejects the page index, the request goes by chapterId
                    // instead of by page.
                    if (CartoonBookUtils.isInvalidPageIndex(page)) {
                        listener.onChapterRequested(chapterId);
                    } else {
                        listener.onPageRequested(page);
                    }
                    progressBar.setVisibility(GONE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Enters the loading state: it clears the image, makes the retry icon unclickable, and shows
     * the overlay and spinner. It also hides any sale panel.
     */
    private void showLoading() {
        loading = true;
        updateProgressVisibility();
        pageImage.setImageBitmap(null);
        loadingView.setClickable(false);
        loadingLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        saleView.setVisibility(GONE);
    }

    /**
     * Shows the spinner only when four things hold: a load is pending, this view is visible, the
     * observer has not disabled it, and the spinner is not already on screen. It never hides the
     * spinner.
     */
    private void updateProgressVisibility() {
        if (loading && getVisibility() == VISIBLE && enabled && !progressBar.isShown()) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    public void clearPageImage() {
        if (pageImage != null) {
            pageImage.clearImage();
        }
    }

    public int getImageState() {
        if (pageImage != null) {
            return pageImage.getImageState();
        }
        return 0;
    }

    public boolean isSaleShown() {
        return saleView != null && saleView.getVisibility() == View.VISIBLE;
    }

    public Bitmap getBitmap() {
        return pageImage.getBitmap();
    }

    /**
     * Ends loading with a failure. The page shows the background color and the retry icon becomes
     * clickable, so a tap sends the request through the listener again.
     */
    public void showError() {
        loading = false;
        pageImage.setImageResource(R.color.cartoon_page_bg);
        loadingView.setClickable(true);
        loadingView.setImageResource(R.drawable.cartoon_refresh_selector);
        loadingView.setVisibility(VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        saleView.setVisibility(GONE);
    }

    /**
     * Shows the page index as the label. For the top page it gives the image 8dp of top padding,
     * converted to pixels, and then enters loading. A null page leaves the view untouched.
     */
    @SuppressLint("SetTextI18n")
    public void bindPage(CartoonPaintHead.Page page, boolean top) {
        if (page == null) return;
        positionText.setText("" + page.index);
        positionText.setVisibility(VISIBLE);
        if (top) {
            pageImage.setPadding(0, Util.dipToPixel2(APP.getAppContext(), 8), 0, 0);
        } else {
            pageImage.setPadding(0, 0, 0, 0);
        }
        showLoading();
    }

    /**
     * Stores the chapter for later retries and hides the page label while keeping its space. It
     * then enters loading.
     */
    public void loadChapter(int chapterId) {
        LOG.I("GZGZ_Cartoon", "loadChapter =" + chapterId);
        this.chapterId = chapterId;
        positionText.setVisibility(INVISIBLE);
        showLoading();
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * Paints this view's own top and bottom padding bands black before the children draw, so the
     * children appear over them. For example, paddingTop 16 fills the band from y 0 to 16 across
     * the full width.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        if (topPadding > 0) {
            canvas.drawRect(0, 0, getWidth(), topPadding, paint);
        }
        if (bottomPadding > 0) {
            canvas.drawRect(0, getHeight() - bottomPadding, getWidth(), getHeight(), paint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Re-lays out the sale panel for the orientation only while the panel is visible.
     */
    public void updateSale(boolean isVerticalOrientation, ChapterInfo chapter) {
        if (saleView != null && saleView.getVisibility() == View.VISIBLE) {
            saleView.applyLayout(isVerticalOrientation, chapter);
        }
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
        LOG.I("GZGZ_Cartoon", "setChapterId =" + chapterId);
    }

    public void setListener(PageViewListener listener) {
        this.listener = listener;
    }

    public void resetZoom() {
        if (null != pageImage)
            pageImage.resetZoom();
    }

    /**
     * A null or recycled bitmap is treated as a load failure and sent to showError, so a recycled
     * bitmap never reaches the image view.
     */
    public void showBitmap(Bitmap bm) {
        loading = false;
        if (bm != null && !bm.isRecycled()) {
            loadingView.setImageBitmap(null);
            loadingLayout.setVisibility(INVISIBLE);
            pageImage.setImageBitmap(bm);
            progressBar.setVisibility(GONE);
            saleView.setVisibility(GONE);
        } else {
            showError();
        }
    }

    /**
     * Runs the retry click handler directly, including its tracking call.
     */
    public void performRetry() {
        loadingView.performClick();
    }

    /**
     * The sale panel replaces the overlay only when a chapter and a listener are given and no
     * usable bitmap is shown, so a page already on screen is not covered. Each time the panel is
     * shown, a display event is reported with the book and chapter ids as strings.
     */
    public void showSale(ChapterInfo chapterInfo, CartoonSaleView.SaleListener listener) {
        if (chapterInfo != null && listener != null && (getBitmap() == null || getBitmap().isRecycled())) {
            loadingView.setVisibility(GONE);
            loadingLayout.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            saleView.setVisibility(VISIBLE);
            saleView.setFeeInfo(listener, chapterInfo);
            CollectionEventReporter.reportShowEvent(
                "cartoon_pay",
                "漫画付费页",
                "" + chapterInfo.bookId,
                "show",
                "" + chapterInfo.chapterId
            );
        }
    }

    public void setScrollEnabled(boolean enabled) {
        pageImage.setScrollEnabled(enabled);
    }

    public void setZoomEnabled(boolean enabled) {
        if (pageImage != null) {
            pageImage.setZoomEnabled(enabled);
        }
    }

    public View getPageView() {
        return pageImage;
    }

    /**
     * Observer callback. A non-null argument must be a Boolean and becomes the spinner gate; null
     * is ignored. Turning the gate off does not hide a spinner that is already showing.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            boolean newEnabled = (boolean) arg;
            this.enabled = newEnabled;
            updateProgressVisibility();
        }
    }
}
