/*
 * Builds the text-to-speech floating player from an inflated layout with a cover, a status icon, a
 * close button and a night overlay, and keeps it in step with FloatBookInfo updates. When the book
 * id changes, updateInfo reloads the cover, resets the exposure flag and runs onShow again. A
 * changed play status goes through updatePlayStatus, which maps the status number to a spinning
 * loading icon or a still status image and tells the cover whether it is playing. onShow sends one
 * exposure analytics event per book while the view is visible and holds a valid id. Closing hides
 * the view and clears that flag, so a later showing reports again.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.cihuai.R;
import com.dj.cihuai.track.FloatClickTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class TtsFloatingView extends FloatingLayout implements View.OnClickListener {
    private static final String TAG = "TTSFloatingView";

    protected View nightLayer;

    protected ConstraintLayout rootLayout;
    private ImageView statusIcon;
    private PlayRotateView coverView;

    /**
     * 悬浮窗关联的书籍ID
     */
    private int bookId;

    /**
     * 悬浮窗关联的书籍类型
     */
    private int bookType;
    /**
     * 悬浮窗位置信息
     */
    private String position;

    /*播放状态*/
    protected int playStatus = 4;

    /**
     * 是否已经曝光过
     */
    private boolean hasExposed;

    /**
     * 悬浮窗加载动画
     */
    private ObjectAnimator rotateAnimator;


    /**
     * The view starts with bookId 0 and playStatus 4, so the cover falls back to the pause icon
     * and the status takes the default branch. It also stays INVISIBLE, which keeps onShow from
     * sending exposure until the view is made visible.
     */
    public TtsFloatingView(@NonNull Context context) {
        super(context, null);

        currentFloatType = TTS_FLOAT_TYPE;
        // Inflating with this as the root attaches the layout as children, so the findViewById
        // calls below search that layout.
        contentView = inflate(context, R.layout.voice_float_layout, this);

        setLayoutParams(createLayoutParams());

        rootLayout =  findViewById(R.id.id_player_root);
        coverView =  findViewById(R.id.iv_player_cover);
        statusIcon =  findViewById(R.id.iv_player_status);
        nightLayer =  findViewById(R.id.iv_layer_night);

        // 设置点击监听器
        coverView.setOnClickListener(this);
        statusIcon.setOnClickListener(this);
        findViewById(R.id.iv_player_close).setOnClickListener(this);
        loadCover();
        updatePlayStatus();
        updateNightMode();
        setVisibility(View.INVISIBLE);
    }




    /**
     * Cancels the status-icon spin and resets its angle, since cancel alone would leave it at the
     * angle it had reached.
     */
    private void stopAnimation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        if (statusIcon != null) {
            statusIcon.clearAnimation();
            statusIcon.setRotation(0);
        }
    }

    private void startLoadingAnimation() {
        //loading需要旋转动画
        if (rotateAnimator == null) {
            // Created once and aimed at the rotation of statusIcon; it makes one turn every 500 ms
            // and repeats without end.
            rotateAnimator = ObjectAnimator.ofFloat(statusIcon, "rotation", 0f, 360f);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setDuration( 500);
        }
        statusIcon.setImageResource(R.drawable.ic_float_loading);
        // Starts only when idle, so repeated loading updates do not restart the turn.
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }


    /**
     * 根据书籍类型获取区块位置
     */
    private String getBlockPosition() {
        // Type 26 picks the first block label; every other type, including 0 before any book is
        // set, gets the second.
        if (bookType == 26) {
            return "真人听书";
        } else {
            return "TTS听书AI朗读";
        }
    }

    /**
     * 加载封面
     */
    private void loadCover() {
        // Non-positive ids skip loading. The error callback and a recycled bitmap both fall back
        // to an empty tag and the pause icon, the same as this branch.
        if (bookId > 0) {
            // Width and height 0 and RGB_565 are passed straight to the loader; the callbacks
            // write into coverView when the load completes.
            PluginRely.loadImage(
                    BookshelfManager.getCoverPath(bookType, bookId),
                    new ZyImageLoaderListener() {
                        @Override
                        public void onError(Exception e, String url, Drawable errorDrawable) {
                            // 图片加载失败时使用默认图标
                            coverView.setTag("");
                            coverView.showPauseIcon();
                        }

                        @Override
                        public void onResponse(Bitmap bitmap, String url, boolean isFromDiskCache) {
                            // 图片加载成功,将图片设置到coverView
                            if (!BM.isRecycle(bitmap)) {
                                coverView.setIcon(bitmap);
                            } else {
                                coverView.setTag("");
                                coverView.showPauseIcon();
                            }
                        }
                    }, 0, 0, Bitmap.Config.RGB_565 // 设置图片格式为RGB_565以节省内存
            );
        } else {
            // 如果bookId小于等于0,直接使用默认图标
            coverView.setTag("");
            coverView.showPauseIcon();
        }
    }


    /**
     * 更新进度
     *
     * @param progress 进度值
     */
    @Override
    public void onProgressChanged(float progress) {
        // 更新coverView的进度显示
        if (coverView != null) {
            // Forwards the raw progress value to the cover unchanged.
            coverView.updateAlpha(progress);
        }
    }

    /**
     * 更新播放状态显示
     */
    protected void updatePlayStatus() {
        LOG.D(TAG, String.format("TTSFloatingView.updatePlayStatus: curStatus=%d", playStatus));

        // A negative status is ignored and leaves the current icons as they are.
        if (statusIcon == null || coverView == null || this.playStatus < 0) {
            LOG.D(TAG, "TTSFloatingView: 更新播放状态失败,组件为空或状态无效");
            return;
        }

        // Status 3 stops the spin, calls setPlaying(false) and shows the playing-status image.
        // Statuses 1, 2 and 5 show the spinning loading image and call setPlaying(true). Any other
        // status, such as the initial 4 or 0, stops the spin, calls setPlaying(true) and shows the
        // pause-status image.
        switch (this.playStatus) {
            case 3:
                LOG.D(TAG, "TTSFloatingView: 更新为播放状态");
                // 播放状态:停止loading动画
                stopAnimation();
                coverView.setPlaying(false);
                statusIcon.setImageResource(R.drawable.ic_float_playing_status);
                break;
            case 5:
            case 1:
            case 2:
                LOG.D(TAG, "TTSFloatingView: 更新为加载状态");
                // 加载状态:显示loading动画
                startLoadingAnimation();
                coverView.setPlaying(true);
                break;
            default:
                LOG.D(TAG, "TTSFloatingView: 更新为暂停状态");
                // 暂停状态:停止loading动画
                stopAnimation();
                coverView.setPlaying(true);
                statusIcon.setImageResource(R.drawable.ic_float_pause_status);
                break;
        }
    }

    /**
     * 更新夜间模式
     */
    @Override
    public void updateNightMode() {
        // Reads the global night flag on each call and switches the overlay and the background
        // together.
        boolean isNightMode = PluginRely.getEnableNight();
        nightLayer.setVisibility(isNightMode ? View.VISIBLE : View.INVISIBLE);
        rootLayout.setBackgroundResource(isNightMode ? R.drawable.float_round_player_bg_night : R.drawable.float_round_player_bg);
    }

    /**
     * 检查是否有有效的书籍
     */
    @Override
    public boolean hasValidBook() {
        return bookId > 0;
    }

    /**
     * 更新悬浮窗信息
     */
    @Override
    public void updateInfo(FloatBookInfo floatInfo) {
        LOG.D(TAG,  " FloatingView 属性 " + this +
                " TTSFloatingView.updateInfo: " +
                (floatInfo != null ? floatInfo.toString() : "null"));

        // A null update is ignored and all current state is kept.
        if (floatInfo == null) {
            return;
        }

        // 检查bookId是否变化
        if (this.bookId != floatInfo.bookId) {
            LOG.I(TAG, String.format("TTSFloatingView: 书籍ID变更: %d -> %d", this.bookId, floatInfo.bookId));
            // bookType is read only together with a new id. For example, a change from 0 to 12
            // stores 12 and its type, reloads the cover, clears hasExposed and calls onShow, which
            // reports exposure at once if the view is already visible.
            this.bookId = floatInfo.bookId;
            this.bookType = floatInfo.bookType;
            // 重新加载封面
            loadCover();

            // 重置曝光标志
            this.hasExposed = false;
            // 更新标记后，调用 onShow 方法触发检查
            onShow();

        }

        // 检查playStatus是否变化
        if (this.playStatus != floatInfo.playStatus) {
            LOG.I(TAG, String.format("TTSFloatingView: 播放状态变更: %d -> %d", this.playStatus, floatInfo.playStatus));
            // The status is applied only when it differs; an equal status skips updatePlayStatus
            // entirely.
            this.playStatus = floatInfo.playStatus;
            updatePlayStatus();
        }

        // 更新其他状态

        this.position = floatInfo.page;

    }

    @Override
    public void setPosition(String position) {
       this.position = position;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Cover and status clicks only report analytics here; the close button also hides the view
        // and clears hasExposed, so the next visible onShow reports again.
        switch (v.getId()) {
            case R.id.iv_player_cover:
                FloatClickTracker.onCoverClick(true,bookId);
                break;
            case R.id.iv_player_status:
                FloatClickTracker.onStatusClick(true,bookId);
                break;
            case R.id.iv_player_close:
                FloatClickTracker.onCloseClick(true,bookId);
                hasExposed = false;
                setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        // Runs for every click, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onRelease() {
        if (coverView != null) {
            // On release, the cover's loading spin is stopped.
            coverView.stopLoading();
        }
    }

    /**
     * 当悬浮窗显示时调用
     * 用于发送曝光埋点
     */
    @Override
    public void onShow() {

        LOG.D(TAG, "TTSFloatingView.onShow: " +
                "visibility=" + (getVisibility() == VISIBLE ? "VISIBLE" : "INVISIBLE") +
                ", hasValidBook=" + hasValidBook() +
                ", hasExposed=" + hasExposed);
        // The parent onShow always runs before the exposure check.
        super.onShow();

        // 如果悬浮窗可见且有效,且未曝光过,则发送曝光埋点
        if (getVisibility() == View.VISIBLE && hasValidBook() && !hasExposed) {
            // The flag is set before the event is built, so a failure while building or sending is
            // logged and is not retried on the next onShow.
            hasExposed = true;
            try {
                // 构建埋点参数
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("block", "悬浮球");
                jsonObject.put("position", getBlockPosition());
                jsonObject.put("content", "听书业务");
                // item_id is the numeric book id, and position comes from the book type through
                // getBlockPosition.
                jsonObject.put("item_id", bookId);

                LOG.D(TAG, "TTSFloatingView: 发送悬浮球曝光事件: " + jsonObject.toString());
                SensorsDataHelper.trackEvent2("get_Ball", jsonObject);
            } catch (Exception e) {
                LOG.E(TAG, "TTSFloatingView: 发送曝光事件失败: " + e.getMessage());
                LOG.e(e);
            }
        }
    }
}
