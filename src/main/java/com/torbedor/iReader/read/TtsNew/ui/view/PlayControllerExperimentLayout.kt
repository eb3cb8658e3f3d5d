/*
 * Implements a vertical control panel for text-to-speech playback. It inflates its layout in init,
 * sends every button tap to one click callback, and renders state pushed in through the
 * OnControlOperation methods, usually all at once via bindData. A seek bar shows progress as a
 * percent from 0 to 100, and its custom thumb drawable draws "elapsed/total" text. While the user
 * drags, mIsTouchingThumb makes setProgress ignore outside updates and a floating indicator text
 * follows the thumb; on release the chosen fraction and matching time go to the stop-tracking
 * listener. A looping animator spins a loading icon for play status 2 and is cancelled when the
 * view detaches.
 */
package com.torbedor.iReader.read.TtsNew.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.dj.cihuai.R
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage
import com.torbedor.iReader.read.ui.setNoDoubleClickListener
import com.torbedor.iReader.tools.Util
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.isVisible
import com.torbedor.utils.extension.visible

import java.util.Locale

class PlayControllerExperimentLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), OnControlOperation {
    private val mItemsLayout: LinearLayout by lazy { findViewById(R.id.items_layout) }
    private val mSpeedItem: PlayControllerItemView by lazy { findViewById(R.id.item_speed) }
    private val mTimeItem: PlayControllerItemView by lazy { findViewById(R.id.item_time) }
    private val mListenItem: PlayControllerItemView by lazy { findViewById(R.id.item_listen) }
    private val mMoreItem: PlayControllerItemView by lazy { findViewById(R.id.item_more) }
    private val mMinusIv: ImageView by lazy { findViewById(R.id.minus) }
    private val mPlusIv: ImageView by lazy { findViewById(R.id.plus) }
    /**
     * Configured on first access. Progress is a percent of mTotalDuration, and secondaryProgress
     * 100 keeps the secondary track full.
     */
    private val mSeekbar: ThumbOffSetSeekBar by lazy {
        findViewById<ThumbOffSetSeekBar>(R.id.seek_bar).apply {
            thumb = mThumbDrawable
            progress = 0
            secondaryProgress = 100
            thumbOffset = 0
            isDuplicateParentStateEnabled = true
            progressDrawable = ResourcesCompat.getDrawable(resources, R.drawable.voice_play_control_seek_style, null)
            background = ResourcesCompat.getDrawable(resources, R.drawable.voice_seek_bar_background, null)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        // Converts the dragged percent back to a time in the same unit as
                        // mTotalDuration, for example 25 of a total of 200 gives 50, which is then
                        // formatted.
                        Util.timeToMediaString((progress / 100.0 * mTotalDuration).toLong()).apply {
                            setProgressTextToThumb(mTotalDuration, this)
                        }
                        // The indicator repeats the thumb text so the value stays readable while a
                        // finger covers the thumb.
                        mSeekBarIndicator.text = mThumbDrawable.indicatorText()
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Setting this flag first makes setProgress drop playback updates until the
                    // drag ends, so the thumb is not pulled away from the finger. Host gestures
                    // are also disabled through PluginRely.
                    mIsTouchingThumb = true
                    PluginRely.enableGesture(false)
                    mThumbDrawable.apply {
                        updateThumb()
                    }
                    mSeekBarIndicator.apply {
                        visible()
                        text = mThumbDrawable.indicatorText()
                    }
                }

                @SensorsDataInstrumented
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    mIsTouchingThumb = false
                    mThumbDrawable.apply {
                        updateThumb()
                    }
                    mSeekBarIndicator.apply {
                        gone()
                    }
                    // Turns the percent into a fraction, for example 37 gives 0.37 and a time of
                    // 0.37 × mTotalDuration truncated to Int. A null seekBar counts as 0.
                    val progress = (seekBar?.progress ?:0) * 0.01f
                    mStopTrackingThumbListener?.onSeekStop(progress, (progress * mTotalDuration).toInt())
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
                }
            })
        }
    }
    private val mChapterItem: PlayControllerItemView by lazy { findViewById(R.id.item_chapter) }
    private val mDownloadItem: PlayControllerItemView by lazy { findViewById(R.id.item_download) }
    private val mPreIv: ImageView by lazy { findViewById(R.id.item_pre) }
    private val mNextIv: ImageView by lazy { findViewById(R.id.item_next) }
    private val mPlayIv: ImageView by lazy { findViewById(R.id.item_play) }
    private val mLoadingIv: ImageView by lazy { findViewById(R.id.loading) }
    private val mReadBook: LinearLayout by lazy { findViewById(R.id.read_book) }
    private val mPreLayout: FrameLayout by lazy { findViewById(R.id.item_pre_layout) }
    private val mNextLayout: FrameLayout by lazy { findViewById(R.id.item_next_layout) }

    /**
     * Rotates the loading icon one full turn every 800 ms with linear speed, restarting forever
     * until cancelled; rotation is the fraction times 360 degrees.
     */
    private val mLoadingAnimation: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 1.0f).apply {
            interpolator = LinearInterpolator()
            duration = 800
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val value = valueAnimator.animatedFraction
                    mLoadingIv.rotation = value * 360
                }
            })
        }
    }
    private val mThumbDrawable by lazy {
        ThumbDrawable(context).apply {
            // The listener is called with the thumb bounds in seek bar coordinates and moves the
            // indicator only while it is visible.
            setTextColor(resources.getColor(com.kwad.sdk.R.color.white))
            // Keeps the indicator centred over the thumb while it is shown
            setPositionListener { left, top, right, bottom ->
                with(mSeekBarIndicator) {
                    if (isVisible()) {
                        // Places the indicator DP20 pixels above the bottom edge of the items
                        // layout.
                        y = mItemsLayout.y + mItemsLayout.height - DP20
                        // Centres the indicator on the thumb, with an extra shift by the minus
                        // icon's width. For example, bounds 100..140, an indicator 60 wide,
                        // seekbar.x 0 and a 48 px icon give 0 + 100 + 20 − 30 + 48 = 138.
                        x = mSeekbar.x + left + (right - left) * 0.5f - width * 0.5f + mMinusIv.width
                    }
                }
            }
        }
    }

    private val mSeekBarIndicator by lazy { findViewById<TextView>(R.id.seekbar_indicator) }
    /**
     * Total length in the same unit as the progress passed to setProgress. It stays 0 until the
     * first setProgress call.
     */
    private var mTotalDuration = 0
    private val DP20 = Util.dipToPixel2(30)
    private var mClickCallback:PlayControllerLayout.PlayControlClickedListener? = null
    /**
     * Cached formatted total. It is cleared when the total changes so that setProgressTextToThumb
     * formats it again.
     */
    private var mTotalDurationString = ""




    init {
        // Attaches the inflated children directly to this view, so the lazy findViewById fields
        // can find them.
        LinearLayout.inflate(context, R.layout.player_controller_experiment_layout, this)
        orientation = LinearLayout.VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setClickListeners()
    }

    private fun cancelLoadingAnimation() {
        if (mLoadingAnimation.isRunning) {
            mLoadingAnimation.cancel()
        }
    }

    /**
     * Every listener forwards through the nullable mClickCallback, so taps made before
     * setClickCallback is called do nothing.
     */
    private fun setClickListeners() {
        mMinusIv.setNoDoubleClickListener {
            mClickCallback?.onRewindClick()
        }

        mPlusIv.setNoDoubleClickListener {
            mClickCallback?.onForwardClick()
        }

        mPlayIv.setNoDoubleClickListener {
            // Passes the play view itself, whose tag holds the last status given to
            // bindPlayStatus.
            mClickCallback?.onPlayClick(it)
        }

        mPreLayout.setNoDoubleClickListener {
            mClickCallback?.onPreviousClick()
        }

        mNextLayout.setNoDoubleClickListener {
            mClickCallback?.onNextClick()
        }

        mSpeedItem.setNoDoubleClickListener {
            mClickCallback?.onSpeedClick()
        }

        mTimeItem.setNoDoubleClickListener {
            mClickCallback?.onTimingClick()
        }

        mDownloadItem.setNoDoubleClickListener {
            mClickCallback?.onDownloadClick()
        }

        mListenItem.setNoDoubleClickListener {
            mClickCallback?.onVoiceClick()
        }

        mChapterItem.setNoDoubleClickListener {
            mClickCallback?.onMenuClick()
        }

        mMoreItem.setNoDoubleClickListener {
            mClickCallback?.onMoreClick()
        }

        mReadBook.setNoDoubleClickListener {
            mClickCallback?.onBottomBarClick()
        }
    }

    private fun setProgressTextToThumb(totalDuration: Int, progress: String) {
        // Formats the total again when none is cached or the cached one is "00:00", so a total
        // that was zero earlier is picked up once it becomes known.
        if (mTotalDurationString.isEmpty() || "00:00" == mTotalDurationString) {
            mTotalDurationString = Util.timeToMediaString(totalDuration.toLong())
        }
        mThumbDrawable.setThumbText("$progress/$mTotalDurationString", true);
    }

    private fun startLoadingAnimation() {
        // The guard stops a second start from restarting a spin that is already running.
        if (!mLoadingAnimation.isRunning) {
            mLoadingIv.visible()
            mLoadingAnimation.start()
        }
    }

    private fun stopLoadingAnimation() {
        cancelLoadingAnimation()
        mLoadingIv.gone()
    }

    override fun bindData(controlBean: TTSPlayPage.ControlBean?) {
        // A null bean is ignored. Otherwise each field goes to its own setter, and the setters
        // that check for empty text leave their item unchanged.
        if (controlBean != null) {
            notifyDownloadVisible(controlBean.downloadVisible)
            bindPlayStatus(controlBean.playStatus)
            bindPreNextButtonStatus(controlBean.isHasPreChap, controlBean.isHasNextChap)
            setProgress(controlBean.progress, controlBean.totalDuration)
            setSpeed(controlBean.speed)
            setMenuCount(controlBean.menuCount)
            invalidateDownloadStatus(controlBean.downloadText, controlBean.isHasDownload)
            setVoice(controlBean.voiceName)
            setSeekEnable(controlBean.isSeekEnable)
        }
    }

    override fun bindPlayStatus(status: Int) {
        mPlayIv.tag = status
        // Status 3 shows pause without loading, 2 shows pause with the spinner, and 0 or 4 show
        // play with no spinner. Any other value only updates the tag and leaves the icon and
        // animation as they were.
        when (status) {
            3 -> {
                stopLoadingAnimation()
                mPlayIv.setImageResource(R.mipmap.player_controller_pause)
            }

            2 -> {
                startLoadingAnimation()
                mPlayIv.setImageResource(R.mipmap.player_controller_pause)
            }

            0, 4 -> {
                stopLoadingAnimation()
                mPlayIv.setImageResource(R.mipmap.player_controller_play)
            }
        }
    }

    override fun bindPreNextButtonStatus(hasPre: Boolean, hasNext: Boolean) {
        // Both buttons always stay clickable; only their images change to show whether an earlier
        // or later chapter exists.
        mPreIv.setImageResource(
                if (hasPre) R.mipmap.player_controller_pre_enable
                else R.mipmap.player_controller_pre_disable
        )
        mNextIv.setImageResource(
                if (hasNext) R.mipmap.player_controller_next_enable
                else R.mipmap.player_controller_next_disable
        )
    }

    fun clearAnim() {
        stopLoadingAnimation()
    }

    override fun invalidateDownloadStatus(downloadText: String?, hasDownloaded: Boolean) {
        // Empty or null text leaves both the icon and the label as they were.
        if (downloadText.isNullOrEmpty()) return
        if (hasDownloaded) {
            mDownloadItem.setIcon(R.mipmap.player_controller_downloaded)
        } else {
            mDownloadItem.setIcon(R.mipmap.player_controller_download)
        }
        mDownloadItem.setText(downloadText)
    }

    override fun notifyDownloadVisible(visibility: Int) {
        mDownloadItem.visibility = visibility
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animator once the view leaves the window. The loading icon's
        // visibility is left unchanged.
        cancelLoadingAnimation()
    }

    fun setClickCallback(callback: PlayControllerLayout.PlayControlClickedListener) {
        mClickCallback = callback
    }

    override fun setMenuCount(menuCount: String?) {
        if (menuCount.isNullOrEmpty()) return
        mChapterItem.setText(menuCount)
    }

    private var mStopTrackingThumbListener:PlayControllerLayout.SeekStopTrackingListener? = null

    fun setOnStopTrackingThumbListener(listener:PlayControllerLayout.SeekStopTrackingListener) {
        mStopTrackingThumbListener = listener
    }

    private var mIsTouchingThumb = false

    override fun setProgress(progress: Int, totalDuration: Int) {
        // During a drag the whole update is skipped, including the total, so a change in total
        // made at that time is only applied on the next call after release.
        if (mIsTouchingThumb) return
        if (totalDuration != mTotalDuration) {
            mTotalDurationString = ""
        }
        mTotalDuration = totalDuration
        Util.timeToMediaString(progress.toLong()).apply {
            setProgressTextToThumb(totalDuration, this)
        }
        ((progress * 1.0 / totalDuration * 100).toInt().apply {
            // The same percent is also passed to the TtsEntryUtils instance when getInstance2
            // returns one.
            TtsEntryUtils.getInstance2()?.setTtsLayoutIndex(this)
            mSeekbar.progress  = (this)
        })
    }
    override fun setSeekEnable(enable:Boolean) {
        mSeekbar.apply {
            isEnabled = enable
        }
    }

    override fun setSpeed(speed: String?) {
        if (speed.isNullOrEmpty()) return
        // Lower-cases with Locale.ROOT so the result does not depend on the device language, for
        // example "1.5X" becomes "1.5x".
        speed.lowercase(Locale.ROOT).apply {
            mSpeedItem.setText(this)
        }
    }

    fun setTiming(time: String) {
        // Unlike the other setters, this one sets the text even when it is empty.
        mTimeItem.setText(time)
    }

    override fun setVoice(voiceName: String?) {
        // Empty or null names are ignored, so the last voice label stays in place.
        if (voiceName.isNullOrEmpty()) return
        mListenItem.setText(voiceName)
    }


}
