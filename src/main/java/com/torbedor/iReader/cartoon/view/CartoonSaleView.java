/*
 * Builds a paid-chapter panel in code, with a title, a hint line and two buttons whose taps go to
 * the SaleListener: a video-reward entry and a coin purchase entry. setFeeInfo stores the listener
 * and fills in text and styling from a ChapterInfo. Whether the video button appears depends on
 * VideoAdHelper, given the key from getVideoFreeKey and the chapter's feeUnit. applyLayout
 * switches between a stacked portrait arrangement and a side-by-side landscape one, and it first
 * runs from the constructor through setVertical.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.cartoon.ChapterInfo;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.Util;

public class CartoonSaleView extends LinearLayout {
    public interface SaleListener {
        void onVideoClicked();

        void onBuyClicked();
    }

    private TextView hintText;
    private TextView titleText;
    private RelativeLayout firstButtonLayout;   // 激励广告
    private TextView firstButtonText;
    private RelativeLayout secondButtonLayout;
    private TextView secondPriceText;   // 书币数量，原价，付费入口
    private LinearLayout buttonContainer;

    /**
     * Orientation used by the last applyLayout call that ran; it starts in portrait.
     */
    private boolean verticalLayout = true;

    /**
     * Display size is read once at construction, and later applyLayout calls reuse these values.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Match-parent params set on this view at construction. applyLayout overwrites their width and
     * height with the screen dimensions, swapped in landscape.
     */
    private ViewGroup.LayoutParams fullLayoutParams;

    private SaleListener saleListener;

    public CartoonSaleView(Context context) {
        this(context, null);
    }

    public CartoonSaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartoonSaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Creates every child once. Both buttons inflate the same layout, so each button's TextView is
     * found through its own root under the same id. Children are added in the order title, hint,
     * button row, which fixes their top-to-bottom order.
     */
    private void initViews() {
        screenWidth = DeviceInfor.DisplayWidth();
        screenHeight = DeviceInfor.DisplayHeight();
        fullLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(fullLayoutParams);

        titleText = new TextView(getContext());
        titleText.setTextColor(getResources().getColor(R.color.fcfcfc));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setLines(1);
        // The title is fixed at 260dp wide on one line and ends with an ellipsis when the chapter
        // name is longer.
        LayoutParams titleTextLayoutParams = new LayoutParams(Util.dipToPixel(getResources(), 260), LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(titleTextLayoutParams);

        hintText = new TextView(getContext());
        hintText.setTextColor(getResources().getColor(R.color.color_A6FCFCFC));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams hintTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        hintTextLayoutParams.topMargin = Util.dipToPixel(getResources(), 16);
        hintText.setGravity(Gravity.CENTER_HORIZONTAL);
        hintText.setLayoutParams(hintTextLayoutParams);

        // Inflated with a null parent, so the explicit 240 by 43 dp params set next decide its
        // size.
        firstButtonLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.cartoon_sale_some_btn_layout, null);
        LayoutParams orderViewLayoutParams = new LayoutParams(Util.dipToPixel(getResources(), 240), Util.dipToPixel(getResources(), 43));
        firstButtonLayout.setLayoutParams(orderViewLayoutParams);
        firstButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));
        firstButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Taps are dropped until setFeeInfo supplies a listener.
                if (saleListener != null) saleListener.onVideoClicked();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        firstButtonText = (TextView) firstButtonLayout.findViewById(R.id.id_cartoon_sale_some);

        secondButtonLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.cartoon_sale_some_btn_layout, null);
        LayoutParams payViewLayoutParams = new LayoutParams(Util.dipToPixel(getResources(), 240), Util.dipToPixel(getResources(), 43));
        secondButtonLayout.setLayoutParams(payViewLayoutParams);
        secondButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));
        secondButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (saleListener != null) saleListener.onBuyClicked();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        secondPriceText = (TextView) secondButtonLayout.findViewById(R.id.id_cartoon_sale_some);
        // Row that holds both buttons; applyLayout flips its orientation between vertical and
        // horizontal.
        buttonContainer = new LinearLayout(getContext());
        LayoutParams buttonContainerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonContainerLayoutParams.gravity = Gravity.CENTER;
        buttonContainer.setLayoutParams(buttonContainerLayoutParams);
        buttonContainer.setGravity(Gravity.CENTER);
        buttonContainer.addView(firstButtonLayout);
        buttonContainer.addView(secondButtonLayout);

        addView(titleText);
        addView(hintText);
        addView(buttonContainer);
        // Applies the portrait arrangement once. With a null chapter, the video button keeps its
        // current visibility.
        setVertical(true);
    }

    /**
     * Needs a non-null chapterInfo, because its feeUnit and name are read directly. With video
     * reward enabled, both buttons show and the purchase entry becomes red text with an arrow icon
     * and no background. Otherwise only the purchase button shows, in white on the standard
     * background, with its icon cleared. Showing the video entry also reports an entrance event.
     */
    public void showFeeInfo(ChapterInfo chapterInfo) {
        hintText.setText(getResources().getString(R.string.cartoon_fee_page));
        if (VideoAdHelper.isVideoRewardEnabled(getVideoFreeKey(), "VIDEOCARTOON", chapterInfo.feeUnit)) { // 显示激励广告入口
            firstButtonText.setText(getContext().getString(R.string.cartoon_video_reward));
            firstButtonLayout.setVisibility(VISIBLE);
            secondPriceText.setTextColor(getResources().getColor(R.color.color_FFE8554D));
            secondButtonLayout.setBackgroundDrawable(null);
            secondPriceText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_cartoon_order_enter), null);
            secondPriceText.setIncludeFontPadding(false);
            secondPriceText.setCompoundDrawablePadding(Util.dipToPixel2(4));
            ADEvent.adEvent2VideoEntrance("VIDEOCARTOON");
        } else {
            secondPriceText.setTextColor(getResources().getColor(com.kwad.sdk.R.color.white));
            secondButtonLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));
            firstButtonLayout.setVisibility(GONE);
            secondPriceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // A null or empty chapter name gives an empty title.
        titleText.setText(TextUtils.isEmpty(chapterInfo.chapterName) ? "" : chapterInfo.chapterName);   // 标题
        // Runs last, so its button texts replace the video text set above.
        updatePriceText(chapterInfo);
    }

    /**
     * feeUnit 10 selects the whole-book wording for both buttons; any other value uses the
     * per-chapter wording. The price is cast to int and followed by the matching suffix string.
     * For example, price 30 with feeUnit 10 shows 30 followed by the total-price text.
     */
    private void updatePriceText(ChapterInfo chapterInfo) {
        if (chapterInfo.feeUnit == 10) {
            firstButtonText.setText(getContext().getString(R.string.cartoon_video_reward_full));
            secondPriceText.setText((int) chapterInfo.price + getResources().getString(R.string.cartoon_fee_total_price));
        } else {
            firstButtonText.setText(getContext().getString(R.string.cartoon_video_reward));
            secondPriceText.setText((int) chapterInfo.price + getResources().getString(R.string.cartoon_fee_current_price));
        }
    }

    public void setFeeInfo(SaleListener listener, ChapterInfo chapterInfo) {
        this.saleListener = listener;
        showFeeInfo(chapterInfo);
    }

    /**
     * Only changes visibility; a null chapter leaves the video button as it was.
     */
    private void updateVideoButton(ChapterInfo info) {
        if (info != null) {
            if (!VideoAdHelper.isVideoRewardEnabled(getVideoFreeKey(), "VIDEOCARTOON", info.feeUnit)) {
                firstButtonLayout.setVisibility(View.GONE);
            } else {
                firstButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the key used by both the reward check and the video-button update; the value
     * returned is VIDEOFREE in every case.
     */
    public String getVideoFreeKey() {
        String key = "VIDEOFREE";
        if (MultiPackageUtil.isSpeed()) {
        }
        return key;
    }

    /**
     * Does nothing unless the panel is visible, so a hidden panel keeps its previous arrangement.
     * Portrait centers the content, stacks the buttons with 18dp between them and leaves 110dp
     * under the hint. Landscape swaps screen width and height and adds 90dp above the title and
     * under the hint. It also places the buttons side by side, with 33dp to the right of the first
     * button's label.
     */
    public void applyLayout(boolean vertical, ChapterInfo chapter) {
        if (buttonContainer != null && getVisibility() == View.VISIBLE) {
            verticalLayout = vertical;
            LayoutParams titleLayoutParams = (LayoutParams) titleText.getLayoutParams();
            LayoutParams hintTextLayoutParams = (LayoutParams) hintText.getLayoutParams();
            // The first button's label sits inside a RelativeLayout, so its params are
            // RelativeLayout params; its right margin provides the landscape spacing.
            RelativeLayout.LayoutParams firstButtonLayoutParams = (RelativeLayout.LayoutParams) firstButtonText.getLayoutParams();
            LayoutParams secondButtonLayoutParams = (LayoutParams) secondButtonLayout.getLayoutParams();
            if (verticalLayout) {
                fullLayoutParams.width = screenWidth;
                fullLayoutParams.height = screenHeight;
                titleLayoutParams.topMargin = 0;
                hintTextLayoutParams.bottomMargin = Util.dipToPixel(getResources(), 110);
                setGravity(Gravity.CENTER);
                buttonContainer.setOrientation(LinearLayout.VERTICAL);
                firstButtonLayoutParams.rightMargin = 0;
                secondButtonLayoutParams.topMargin = Util.dipToPixel(getResources(), 18);
                updateVideoButton(chapter);
            } else {
                fullLayoutParams.width = screenHeight;
                fullLayoutParams.height = screenWidth;
                titleLayoutParams.topMargin = Util.dipToPixel(getResources(), 90);
                hintTextLayoutParams.bottomMargin = Util.dipToPixel(getResources(), 90);
                setGravity(Gravity.CENTER_HORIZONTAL);
                buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                firstButtonLayoutParams.rightMargin = Util.dipToPixel(getResources(), 33);
                secondButtonLayoutParams.topMargin = 0;
                updateVideoButton(chapter);
            }
            // The params are set back and a layout pass is requested so the margin and orientation
            // changes take effect.
            titleText.setLayoutParams(titleLayoutParams);
            hintText.setLayoutParams(hintTextLayoutParams);
            firstButtonText.setLayoutParams(firstButtonLayoutParams);
            secondButtonLayout.setLayoutParams(secondButtonLayoutParams);
            requestLayout();
            invalidate();
        }
    }


    /**
     * Passes no chapter, so only the arrangement changes, not the video button's visibility.
     */
    public void setVertical(boolean vertical) {
        applyLayout(vertical, null);
    }

}
