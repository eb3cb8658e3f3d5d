/*
 * Hosts the TTS player's header and its ad overlays. Both an old and a new header are always built
 * and stacked in a top-aligned container, and an A/B flag read once at construction decides which
 * one is visible. A centered container added afterwards makes ads draw above the headers. Most
 * setters fan out to both headers, so either variant shows current data. The ad tip strip
 * (countdown, close, video and VIP labels) is built lazily by the first addMidDrawAd call and then
 * reused, so its view fields stay null until then and updateAdVisibility must not run earlier.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.ui.ShelfDrawables;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.ShapeDrawableUtil;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlayerHeadWrapperLayout extends FrameLayout {

    private static final String TAG = "PlayerHeadWrapperLayout";

    private PlayerHeaderLayout oldHeaderLayout;
    private PlayerHeaderLayoutNew newHeaderLayout;
    /**
     * Added after headerContainer, so anything placed here draws over the headers; addMidDrawAd
     * fills it and removeMidDrawView empties it.
     */
    private FrameLayout midDrawContainer;
    private Context context;
    /**
     * A/B value captured on the first createAdTipView call; null before that, and never refreshed
     * afterwards because the tip strip is built only once.
     */
    private String closeActionValue;
    /**
     * Chosen from closeActionValue at the same moment and decides which tip layout was built. True
     * means vipAdText and countdownIcon exist and closeImageView stays null; false means
     * closeImageView exists and vipAdText and countdownIcon stay null. The null-sensitive branches
     * in updateAdVisibility depend on this pairing.
     */
    private boolean showVipClose;

    /**
     * Ad-side view set through setAdView; the post-layout size message in addMidDrawAd is sent
     * only when this is non-null.
     */
    private IAdView adView;

    private View divider;
    private TextView videoAdText;
    private TextView vipAdText;
    private TextView countdownText;
    private ImageView countdownIcon;
    private ImageView closeImageView;
    /**
     * Guards updateVoicePlay so the new header's exposure report is sent once per instance, not on
     * every update.
     */
    private boolean hasVoicePlayed;//是否播放过

    private FrameLayout headerContainer;


    private final String defaultVipText = "开会员免广告";
    private final String defaultVideoText = "看视频得时长";

    /**
     * Field initializers run before the constructor body, so these already hold the defaults when
     * loadAdButtonTexts runs and keep them if it fails.
     */
    private String vipButtonContent = defaultVipText;
    private String videoButtonContent = defaultVideoText;

    /**
     * Single tip strip reused across ads; it must be detached from its previous wrapper before
     * being added to a new one, which addMidDrawAd and removeMidDrawView both do.
     */
    private ViewGroup adTipLayout;

    public PlayerHeadWrapperLayout(@NonNull Context context) {
        this(context, null);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerHeadWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAdButtonTexts();          //  加载广告按钮文案（会员免广告、看视频得时长）
        // Builds only the header and mid-draw containers; no ad tip views exist after
        // construction.
        initLayout(context);
    }


    /**
     * 设置封面图片到指定的 BookCornersView，仅在其当前图片为空或已回收时设置。
     *
     * @param cornersView 目标的 BookCornersView
     * @param bitmap      要设置的封面图片
     */
    private void setBookCornerBitmap(BookCornersView cornersView, Bitmap bitmap) {
        // The bitmap is applied only if it is live and BM.isRecycle reports the view's current
        // cover as unusable, so a cover already shown is not replaced; a null or recycled bitmap
        // is ignored.
        if (bitmap != null && !bitmap.isRecycled() && BM.isRecycle(cornersView.getCoverBitmap())) {
            cornersView.setCoverBitmap(bitmap);
        }
    }

    /**
     * 从广告策略配置中加载广告按钮的文案
     */
    private void loadAdButtonTexts() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        // Fetches the ad tactic JSON for the PLAYERPATCH slot; getAdTactic is outside the try
        // below, so an exception from it is not caught here.
        String jsonStr = AdUtil.getAdTactic(adProxy, "PLAYERPATCH");
        // Only the JSONObject constructor can throw in this block, so on unparseable input both
        // labels keep their defaults.
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString yields an empty string for a missing key and the text "null" for a JSON
            // null, so both cases are checked below and replaced by the default label.
            vipButtonContent = json.optString("vipButtonContent");
            videoButtonContent = json.optString("videoButtonContent");

            if (TextUtils.isEmpty(vipButtonContent) || "null".equalsIgnoreCase(vipButtonContent)) {
                vipButtonContent = defaultVipText;
            }

            if (TextUtils.isEmpty(videoButtonContent) || "null".equalsIgnoreCase(videoButtonContent)) {
                videoButtonContent = defaultVideoText;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化主界面布局
     */
    private void initLayout(Context context) {
        this.context = context;
        // Full width, wrapped height; a parent that adds this view with its own params replaces
        // these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Read once here, so which header is visible is fixed for this instance, while
        // updateAdVisibility and updateNewHeaderVisibility query the same flag again on each call.
        boolean isNewHeaderVisible = ABTestUtil.showTTSNewHeader();

        headerContainer = new FrameLayout(context);
        LayoutParams headerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        headerParams.gravity = Gravity.TOP;
        addView(headerContainer, headerParams);


        LayoutParams oldHeaderParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        oldHeaderParams.gravity = Gravity.TOP;

        // Both headers are created regardless of the flag, so methods that call either one without
        // a null check stay valid; one LayoutParams object serves both since they need identical
        // top-aligned full-width params.
        oldHeaderLayout = new PlayerHeaderLayout(context);
        oldHeaderLayout.setVisibility(isNewHeaderVisible ? View.GONE : View.VISIBLE);
        headerContainer.addView(oldHeaderLayout, oldHeaderParams);

        newHeaderLayout = new PlayerHeaderLayoutNew(context);
        newHeaderLayout.setVisibility(isNewHeaderVisible ? View.VISIBLE : View.GONE);
        headerContainer.addView(newHeaderLayout, oldHeaderParams);


        // 中插容器
        midDrawContainer = new FrameLayout(context);
        LayoutParams midParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // Centered in this frame; the ad wrappers added in addMidDrawAd set their own top margins
        // from the new header's cover height.
        midParams.gravity = Gravity.CENTER;
        addView(midDrawContainer, midParams);
    }

    public PlayerController getPlayerController() {
        // Delegates to the old header only, even when the new header is the visible one.
        return oldHeaderLayout.getPlayerController();
    }

    // 判断是否为中插广告
    public boolean isMidDraw(String position) {
        // The literal is non-null, so a null position never counts as mid-draw.
        return TextUtils.equals(position, "MID_DRAW");
    }


    // 更新广告相关控件可见性
    public void updateAdVisibility(boolean isVideo, boolean hasAd, String adPosition) {
        // Requires createAdTipView to have run: videoAdText, divider and countdownText are
        // dereferenced without null checks. Worked case: isVideo false, hasAd true, showVipClose
        // false, position not MID_DRAW — the video label and divider are shown then hidden again,
        // the countdown gets extra padding if the old header is in use, and the countdown stays
        // visible.
        boolean midDraw = isMidDraw(adPosition);
        int dp2 = Util.dipToPixel2(2);

        // Mid-draw returns early, so none of the video, banner or VIP tracking below runs for it.
        if (midDraw) {
            // 中插模式：隐藏部分控件，显示关闭按钮
            videoAdText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);
            if (showVipClose) {
                vipAdText.setVisibility(View.GONE);
                // countdownIcon and closeImageView are null-checked here because only one of them
                // exists, depending on which tip layout showVipClose selected.
                if (countdownIcon != null) countdownIcon.setVisibility(View.VISIBLE);
            } else {
                if (closeImageView != null) {
                    closeImageView.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) closeImageView.getLayoutParams();
                    // The 2dp margins on both sides replace the end-only margin set at creation,
                    // and the non-mid path does not reset them, so a later non-mid ad on the same
                    // reused strip keeps them.
                    params.setMarginEnd(dp2);
                    params.setMarginStart(dp2);
                }
            }
            return;
        }
        // 普通广告模式：显示全部控件
        videoAdText.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);

        // 视频广告处理
        if (!isVideo) {
            videoAdText.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            // The 12dp/5dp padding applies only when the old header is in use; with the new header
            // the countdown keeps its creation-time padding.
            if (!ABTestUtil.showTTSNewHeader()) {
                countdownText.setPadding(
                        Util.dipToPixel(context, 12),
                        Util.dipToPixel(context, 5),
                        Util.dipToPixel(context, 12),
                        Util.dipToPixel(context, 5)
                );
            }
        } else {
            // The video entrance exposure and the sensors event are sent on every call with
            // isVideo true, not once per ad.
            ADEvent.adEvent2VideoEntrance("VIDEOTTSPLAYPAGE");
            trackButtonClick("激励视频按钮");
        }

        // 无广告时 Banner 处理
        if (!hasAd) {
            if (showVipClose) {
                // No ad: with showVipClose the countdown text gives way to the icon, otherwise to
                // the close image; each of those views exists in its own variant, so no null check
                // is needed.
                countdownIcon.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.GONE);
            } else {
                countdownText.setVisibility(View.GONE);
                closeImageView.setVisibility(View.VISIBLE);
            }
        } else {
            if(showVipClose){
                // INVISIBLE rather than GONE keeps the icon's space in the countdown FrameLayout,
                // where it overlaps the text.
                countdownIcon.setVisibility(View.INVISIBLE);
            }
            countdownText.setVisibility(View.VISIBLE);
        }

        // VIP入口埋点
        if (ABTestUtil.showTTSAdVipEntrance() || showVipClose) {
            trackButtonClick("会员按钮");
        }
    }

    // 设置播放器标题
    private String playerTitle;

    public void setPlayerTitle(String title) {
        this.playerTitle = title;
    }

    // 设置播放器点击监听
    public void setHeaderClickListener(OnClickListener playerClick) {
        // Both headers get the same listener so clicks work whichever variant is visible.
        oldHeaderLayout.bindClickListeners(playerClick);
        newHeaderLayout.bindClickListeners(playerClick);
    }

    // 设置封面图
    public void setCornerBitmaps(Bitmap bitmap) {
        setBookCornerBitmap(oldHeaderLayout.getCoverView(), bitmap);
        setBookCornerBitmap(newHeaderLayout.getCoverView(), bitmap);
    }

    // 更新倒计时相关状态
    public void updateHeaderState(boolean isBottomTimer, String time, boolean isAllAd) {
        // Only the old header receives isAllAd; the new header's timer card takes the bottom-timer
        // flag and time alone.
        if (oldHeaderLayout != null)
            oldHeaderLayout.updateTimerCard(isBottomTimer, time, isAllAd);
        if (newHeaderLayout != null)
            newHeaderLayout.updateTimerCard(isBottomTimer, time);
    }

    // 重置新页面倒计时
    public void resetNewHeader() {
        // Restarts only the new header's countdown; the old header is left as is.
        if (newHeaderLayout != null)
            newHeaderLayout.updateCountDown();
    }


    // 绑定语音播放点
    public void bindVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        oldHeaderLayout.updateAddShelfButton(voicePlay);
        newHeaderLayout.updateAddShelfButton(voicePlay);
    }

    // 新头部启用时上报入口曝光
    public void updateNewHeaderVisibility() {
        // Despite the name, no visibility changes here: when the new header is enabled it only
        // asks that header to report its reservoir entrance exposure.
        if (ABTestUtil.showTTSNewHeader()) {
            if (newHeaderLayout != null) {
                newHeaderLayout.exposeReservoirEntrance();
            }
        }
    }

    // 移除中插广告视图
    public void removeMidDrawView() {
        // The tip strip lives inside a wrapper built by addMidDrawAd; detaching it before clearing
        // lets the cached strip be added to the next ad's wrapper.
        if (getAdTipLayout() != null && getAdTipLayout().getParent() != null) {
            ViewGroup parent = (ViewGroup) getAdTipLayout().getParent();
            parent.removeView(getAdTipLayout());
        }
        // Removes every ad wrapper and the tap-blocking click views added alongside them.
        midDrawContainer.removeAllViews();
    }

    // 判断新页面右侧容器是否可见
    public boolean isNewHeaderVisible() {
        // Checks the right container's visibility, not the header's own, so this can be false
        // while the new header is shown.
        return newHeaderLayout != null && newHeaderLayout.getRightContainer() != null &&
                newHeaderLayout.getRightContainer().getVisibility() == View.VISIBLE;
    }

    // 设置标题
    public void setHeaderTitle(String title) {
        oldHeaderLayout.setChapterName(title);
        newHeaderLayout.setChapterName(title);
    }

    // 获取解锁按钮
    public TextView getUnlockTextView() {
        // Null when the old header's countdown layout has not been created.
        if (oldHeaderLayout == null || oldHeaderLayout.countDownTimerLayout == null) return null;
        return oldHeaderLayout.countDownTimerLayout.mUnLockTv;
    }

    // 是否为关闭VIP模式
    public boolean isVipClose() {
        return showVipClose;
    }

    // 获取新页面右侧容器
    public View getNewHeaderView() {
        return newHeaderLayout == null ? null : newHeaderLayout.getRightContainer();
    }

    // 添加中插广告
    public void addMidDrawAd(View adView, String adTag, boolean isBanner, boolean hasAd) {
        // 外层容器
        FrameLayout container = new FrameLayout(context);

        if (isMidDraw(adTag)) {
            // A blank clickable view the height of the new header's time card, placed at the ad's
            // top offset; having a listener makes it consume taps in that band so they don't reach
            // the header underneath. If the time card has not been measured yet its height is 0
            // and it covers nothing.
            View clickView = new View(context);
            // Top offset is Util.dipToPixel2(20) plus the new header's cover height; e.g. if the
            // first is 40 and the cover is 300, the ad starts 340 px down.
            int topMargin = Util.dipToPixel2(20) + getNewHeaderTop();
            int measuredHeight = newHeaderLayout.getTimeCardLayout().getMeasuredHeight();

            FrameLayout.LayoutParams clickParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    measuredHeight
            );
            clickParams.topMargin = topMargin;
            clickView.setLayoutParams(clickParams);

            // Added before the ad wrapper, so the wrapper draws above it and only taps in the band
            // outside the ad land on this view.
            midDrawContainer.addView(clickView);

            clickView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "中插广告父布局被点击");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // 包裹层容器
            FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            // The mid-draw wrapper wraps its content width, is centered horizontally, and leaves
            // 20dp below.
            wrapperParams.bottomMargin = Util.dipToPixel2(20);
            wrapperParams.topMargin = Util.dipToPixel2(20) + getNewHeaderTop();
            wrapperParams.gravity = Gravity.CENTER_HORIZONTAL;

            container.setLayoutParams(wrapperParams);
            // 广告视图横向填充包裹层
            container.addView(adView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
        } else if ("V".equals(adTag)) {
            // The V tag repeats the mid-draw click band, but its wrapper is a fixed 200dp wide
            // with 12dp below.
            View clickView = new View(context);
            int topMargin = Util.dipToPixel2(20) + getNewHeaderTop();
            int measuredHeight = newHeaderLayout.getTimeCardLayout().getMeasuredHeight();

            FrameLayout.LayoutParams clickParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    measuredHeight
            );
            clickParams.topMargin = topMargin;
            clickView.setLayoutParams(clickParams);

            midDrawContainer.addView(clickView);

            clickView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D(TAG, "中插广告父布局被点击");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            // 包裹层容器，固定宽度 200dp
            FrameLayout.LayoutParams wrapperParams = new FrameLayout.LayoutParams(
                    Util.dipToPixel(context, 200),
                    LayoutParams.WRAP_CONTENT
            );
            wrapperParams.bottomMargin = Util.dipToPixel2(12);
            wrapperParams.gravity = Gravity.CENTER_HORIZONTAL;
            wrapperParams.topMargin = Util.dipToPixel2(20) + getNewHeaderTop();

            container.setLayoutParams(wrapperParams);
            // 广告视图横向填充包裹层
            container.addView(adView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
        } else {
            // Any other tag: full width with 12dp left, right and bottom margins, and no click
            // band is added.
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            params.bottomMargin = Util.dipToPixel2(12);
            params.leftMargin = Util.dipToPixel2(12);
            params.rightMargin = Util.dipToPixel2(12);
            params.topMargin = Util.dipToPixel2(20) + getNewHeaderTop();
            container.setLayoutParams(params);
            container.addView(adView, new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            ));
        }


        // 将关闭提示视图加入广告容器
        final View closeView = createAdTipView(context);
        if (closeView != null && closeView.getParent() != null) {
            ((ViewGroup) closeView.getParent()).removeView(closeView); // 避免重复添加
        }
        // Added last so the tip strip draws above the ad view inside the wrapper.
        container.addView(closeView);

        // Runs only after createAdTipView, because it dereferences the tip views that call fills
        // in.
        updateAdVisibility(hasAd, isBanner, adTag);
        midDrawContainer.addView(container);


        if (isMidDraw(adTag)) {
            // Posting defers the read until after layout, when the close strip has a real width
            // and height; reading them immediately would give 0.
            midDrawContainer.post(new Runnable() {
                @Override
                public void run() {
                    // PlayerHeadWrapperLayout.this.adView is the IAdView from setAdView, not the
                    // View parameter of the same name; without it the message is skipped.
                    if (closeView != null && PlayerHeadWrapperLayout.this.adView != null) {
                        int closeWidth = closeView.getWidth();
                        int closeHeight = closeView.getHeight();
                        Bundle bundle = new Bundle();
                        bundle.putString("transact_command", "tts_patch_mid_draw_render");
                        // Each dimension is padded by Util.dipToPixel2(12); e.g. if that is 24 and
                        // the strip is 80×28, the ad side receives 104×52.
                        bundle.putInt("param_patch_mid_draw_close_width", closeWidth + Util.dipToPixel2(12));
                        bundle.putInt("param_patch_mid_draw_close_height", closeHeight + Util.dipToPixel2(12));
                        LOG.D("zjj_click", "发送关闭按钮尺寸 closeView.getWidth()："+closeView.getWidth() + ", closeView.getHeight():" + closeView.getHeight());
                        PlayerHeadWrapperLayout.this.adView.transact(bundle, null);
                    }
                }
            });

        }
    }

    // 获取标题TextView列表
    public List<TextView> getHeaderTextViews() {
        // Always two entries: the old header's title view first, then the new header's book name
        // view.
        List<TextView> headerTextViews = new ArrayList<>();
        headerTextViews.add(oldHeaderLayout.getTitleTextView());
        headerTextViews.add(newHeaderLayout.getBookNameView());
        return headerTextViews;
    }

    // 获取封面图
    public List<BookCornersView> getCornerViews() {
        // Always two entries, old header's cover first; setCornerBitmaps fills the same two views.
        ArrayList<BookCornersView> cornerViews = new ArrayList<>();
        cornerViews.add(oldHeaderLayout.getCoverView());
        cornerViews.add(newHeaderLayout.getCoverView());
        return cornerViews;
    }

    // 获取关闭广告行为实验值
    public String getCloseActionValue() {
        return closeActionValue;
    }

    // 获取广告提示容器
    public View getAdTipLayout() {
        return adTipLayout;
    }

    /**
     * 获取倒计时文本
     */
    public TextView getCountdownText() {
        return countdownText;
    }

    /**
     * 获取倒计时图标
     */
    public ImageView getCountdownIcon() {
        return countdownIcon;
    }

    public void updateVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        // Both headers are bound on every call; only the first call also reports the new header's
        // entrance exposure.
        oldHeaderLayout.bindVoicePlay(voicePlay);
        newHeaderLayout.bindVoicePlay(voicePlay);

        if (!hasVoicePlayed) {
            hasVoicePlayed = true;
            updateNewHeaderVisibility();
        }
    }

    /**
     * 获取会员广告文本
     */
    public TextView getVipAdText() {
        return vipAdText;
    }


    /**
     * Sends a get_Item sensors event whose position and content are fixed exposure labels; only
     * the button field varies with the argument, and item_id is the current TTS book. JSON errors
     * are caught and printed.
     */
    public void trackButtonClick(String position) {
        try {
            JSONObject object = new JSONObject();
            object.put("position", "播放器贴片曝光");
            object.put("content", "播放器贴片曝光");
            object.put("block", "Page");
            object.put("button", position);
            object.put("item_id", PluginRely.getTTSListenBookId());
            MineRely.sensorsTrack("get_Item", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取视频广告文本
     */
    public TextView getVideoAdText() {
        return videoAdText;
    }

    // 设置贴片广告视图
    public void setAdView(IAdView adView) {
        this.adView = adView;
    }

    /**
     * 创建广告提示视图
     */
    private View createAdTipView(Context context) {
        // Built only once: the A/B values and the chosen variant are fixed at the first call, and
        // later calls return the same strip unchanged.
        if (adTipLayout == null) {
            // 检查是否开启关闭广告行为变更
            closeActionValue = ABTestUtil.getCloseAdActionChangeValue();
            showVipClose = ABTestUtil.isCloseAndVipAllShow(closeActionValue);

            // VIP variant: a 14dp-high rounded strip at the top right holding VIP text, video text
            // and a frame where countdown text and the close icon overlap.
            if (showVipClose) {
                divider = new View(context);

                boolean isNight = PluginRely.getEnableNight();
                // 定义尺寸变量
                int padding = Util.dipToPixel2(4);
                int closeImgSize = Util.dipToPixel2(10);  // 固定10dp尺寸
                int margin = Util.dipToPixel2(8);
                int bgHeight = Util.dipToPixel2(14);
                // 创建横向布局作为主容器
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setPadding(padding, 0, padding, 0);

                // In night mode the colour argument is 0, otherwise translucent black with alpha
                // 0x26.
                Drawable linearLayoutBg = ShapeDrawableUtil.createShapeDrawable(
                        1,
                        0,
                        Util.dipToPixel(context, 4),
                        isNight ? 0 : 0x26000000);
                linearLayout.setBackground(linearLayoutBg);

                // 设置主容器的布局参数（右上角）
                LayoutParams linearLayoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        bgHeight);
                linearLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                linearLayoutParams.topMargin = margin;
                linearLayoutParams.rightMargin = margin;
                linearLayout.setLayoutParams(linearLayoutParams);
                adTipLayout = linearLayout;

                // Starts INVISIBLE; showing it is left to callers, for example through
                // getAdTipLayout.
                linearLayout.setVisibility(View.INVISIBLE);

                // 会员广告文字
                vipAdText = new TextView(context);
                // Night mode dims the text to white at alpha 0x59 instead of opaque white.
                vipAdText.setTextColor(isNight ? 0x59FFFFFF : 0xFFFFFFFF);
                vipAdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                vipAdText.setText("会员免广告｜");
                vipAdText.setSingleLine();
                vipAdText.setEllipsize(android.text.TextUtils.TruncateAt.END);
                vipAdText.setGravity(Gravity.CENTER);
                // 设置文字的布局参数
                LinearLayout.LayoutParams vipTextParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                vipTextParams.gravity = Gravity.CENTER_VERTICAL;
                linearLayout.addView(vipAdText, vipTextParams);
                // 视频广告文字
                videoAdText = new TextView(context);
                videoAdText.setTextColor(isNight ? 0x59FFFFFF : 0xFFFFFFFF);
                videoAdText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                videoAdText.setText("看视频免广告｜");
                videoAdText.setSingleLine();
                videoAdText.setEllipsize(android.text.TextUtils.TruncateAt.END);
                videoAdText.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams videoTextParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                videoTextParams.gravity = Gravity.CENTER_VERTICAL;
                linearLayout.addView(videoAdText, videoTextParams);

                // 创建倒计时容器（包含文字和icon）
                FrameLayout countdownContainer = new FrameLayout(context);
                LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                countdownParams.gravity = Gravity.CENTER_VERTICAL;
                countdownContainer.setLayoutParams(countdownParams);
                linearLayout.addView(countdownContainer);
                // 倒计时文字
                countdownText = new TextView(context);
                // Fixed ids let the countdown text and icon be looked up by id.
                countdownText.setId(R.id.id_countdown);
                countdownText.setTextColor(isNight ? 0x59FFFFFF : 0xFFFFFFFF);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                countdownText.setGravity(Gravity.CENTER);

                // 倒计时文字的布局参数
                FrameLayout.LayoutParams countdownTextParams = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                countdownParams.gravity = Gravity.CENTER_VERTICAL;
                countdownContainer.addView(countdownText, countdownTextParams);
                // 倒计时icon（使用ImageView）
                countdownIcon = new ImageView(getContext());
                countdownIcon.setId(R.id.id_countdown_icon);
                int iconRes = isNight
                        ? R.drawable.ad_close_banner_new_dark
                        : R.drawable.ad_close_banner_new_normal;
                countdownIcon.setImageResource(iconRes);
                // 设置icon的布局参数
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                        closeImgSize,
                        closeImgSize);
                iconParams.gravity = Gravity.CENTER_VERTICAL;
                countdownIcon.setLayoutParams(iconParams);
                // Hidden at start; updateAdVisibility shows it when there is no ad or for a
                // mid-draw ad.
                countdownIcon.setVisibility(View.INVISIBLE);
                countdownContainer.addView(countdownIcon);
            } else {
                // 创建 padding 变量
                int paddingVertical = Util.dipToPixel2(2); // 顶部和底部间距
                int paddingHorizontal = Util.dipToPixel2(4); // 左右间距
                // Plain variant: video text, a 1px divider, countdown text and a close image in a
                // row at the top right, 12dp from the edges; no VIP text or countdown icon is
                // created here.
                LinearLayout adTipLayout = new LinearLayout(context);
                FrameLayout.LayoutParams tipLayoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                tipLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                // Chained assignment gives both margins the same 12dp value.
                tipLayoutParams.rightMargin = tipLayoutParams.topMargin = Util.dipToPixel(context, 12);
                adTipLayout.setOrientation(LinearLayout.HORIZONTAL);
                adTipLayout.setBackground(
                        ShelfDrawables.createRoundRectDrawable(Util.dipToPixel(context, 4),
                                0x26000000));
                adTipLayout.setLayoutParams(tipLayoutParams);
                // The local variable shadows the field, so the field is assigned explicitly.
                this.adTipLayout = adTipLayout;

                // 创建视频广告文本
                TextView videoText = new TextView(context);
                videoText.setTextColor(0xFFFFFFFF);
                // Sized in dip rather than sp, unlike the VIP variant, so it does not follow the
                // system font scale.
                videoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                videoText.setText("看小视频免广告");
                videoText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical); // 添加 padding
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                adTipLayout.addView(videoText, textLayoutParams);
                this.videoAdText = videoText;

                // The divider is 1 px wide and 10dp high, vertically centered between the two
                // labels.
                int width = 1;
                divider = new View(context);
                LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(
                        width,
                        Util.dipToPixel(context, 10));
                viewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                divider.setBackgroundColor(0xFFFFFFFF);
                adTipLayout.addView(divider, viewLayoutParams);

                // 创建倒计时文本
                TextView countdownText = new TextView(context);
                countdownText.setTextColor(0xFFFFFFFF);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                countdownText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical); // 添加 padding
                LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                countdownParams.gravity = Gravity.CENTER_VERTICAL;
                // The whole strip starts INVISIBLE, keeping its space until shown.
                adTipLayout.setVisibility(View.INVISIBLE);
                adTipLayout.addView(countdownText, countdownParams);
                this.countdownText = countdownText;
                closeImageView = new ImageView(context);
                closeImageView.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ad_close_banner_new_normal));//新关闭按钮

                LinearLayout.LayoutParams icon2Params = new LinearLayout.LayoutParams(
                        Util.dipToPixel2(10), Util.dipToPixel2(10));
                icon2Params.topMargin = paddingVertical;
                icon2Params.bottomMargin = paddingVertical;
                // Only the end margin is set here; updateAdVisibility overwrites start and end for
                // mid-draw ads.
                icon2Params.setMarginEnd(paddingHorizontal);
                adTipLayout.addView(closeImageView, icon2Params);
                // Hidden by default; shown when there is no ad or for a mid-draw ad without the
                // VIP variant.
                closeImageView.setVisibility(View.GONE);
                closeImageView.setLayoutParams(icon2Params);
            }
        }
        return adTipLayout;
    }

    // 获取章节TextView列表
    public List<TextView> getVipTextViews() {
        List<TextView> vipTextViews = new ArrayList<>();
        vipTextViews.add(oldHeaderLayout.getChapterTextView());
        vipTextViews.add(newHeaderLayout.getChapterTextView());
        return vipTextViews;
    }

    public int getNewHeaderHeight() {
        // Returns the new header's getAdWallStyle value, or 0 when there is no new header.
        return newHeaderLayout == null ? 0 : newHeaderLayout.getAdWallStyle();
    }

    public View getHeaderContainer() {
        return headerContainer;
    }

    // 获取书名TextView列表
    public List<TextView> getNewHeaderTextViews() {
        List<TextView> headViewsList = new ArrayList<>();
        headViewsList.add(oldHeaderLayout.getBookNameView());
        headViewsList.add(newHeaderLayout.getBookNameView());
        return headViewsList;
    }

    // 获取新页面Title
    public View getNewHeaderTitleView() {
        return newHeaderLayout == null ? null : newHeaderLayout.getBookNameView();
    }

    // 获取新页面时间卡片
    public View getNewHeaderImage() {
        return newHeaderLayout != null ? newHeaderLayout.getTimeCardLayout() : null;
    }

    // 获取新页面时间部分
    public View getNewHeaderSubView() {
        return newHeaderLayout != null ? newHeaderLayout.getTimerGroup() : null;
    }

    // 获取新页面会员行
    public View getNewHeaderCloseView() {
        return newHeaderLayout == null ? null : newHeaderLayout.getVipRow();
    }

    // 获取老头部倒计时布局
    public LinearLayout getOldHeaderContent() {
        // Returned without a null check on the old header, unlike getUnlockTextView.
        return oldHeaderLayout.countDownTimerLayout;
    }

    // 获取中插容器
    public FrameLayout getMidDrawContainer() {
        return this.midDrawContainer;
    }

    // 获取顶部固定高度
    private int getNewHeaderTop() {
        // The new header's cover height, used as the base of every ad top margin in addMidDrawAd;
        // it is read even when the old header is the visible one.
        return newHeaderLayout.getCoverHeight();
    }
}
