/*
 * Presents a horizontal brightness row with a seek bar, step-down and step-up buttons and an
 * eye-protection icon, and reports brightness changes to a ListenerSeek. The seek bar holds
 * brightness minus minBright, so its range runs from zero to maxBright - minBright, and
 * getBrightness and setBrightnessProgress convert between the two scales. Drags and button steps
 * call adjust on the listener right away, while a 100 ms debounce through delayHandler ends each
 * gesture with one more adjust followed by onSeek. setupBrightness has to run before the row is
 * used, as it sets the range and the starting value and wires the buttons, icon, label and seek
 * bar.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerEye;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;

public class Line_BrightSetting extends LinearLayout {
    private ImageView reduceButton;

    private IreaderSeekBar seekBar;

    private ImageView addButton;

    private ImageView sysBrightIcon;

    private TextView sysBrightText;

    private boolean sysBrightIconEnabled = true;

    /**
     * Message code for the debounced final notification; it is the only what value delayHandler
     * reacts to.
     */
    private static final int rewardBookId = 4;

    /**
     * Lower bound of the brightness scale; seek bar progress is stored relative to it, so progress
     * 0 means minBright.
     */
    public int minBright;

    /**
     * Upper bound; the seek bar max becomes maxBright - minBright, so with min 10 and max 255 the
     * bar spans 0 to 245.
     */
    public int maxBright;

    public int currentBright;

    protected boolean sysBright;

    /**
     * Set while applyDrawables nudges the progress, so onProgressChanged does not report those
     * transient values.
     */
    private boolean progressUpdating;

    private ListenerBright brightListener;

    private ListenerSeek seekListener;

    private ListenerEye eyeListener;

    /**
     * When true, a long press keeps stepping every 100 ms until the button is released; initViews
     * turns it on.
     */
    private boolean holdRepeat;

    public Line_BrightSetting(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Shared by the eye-protection icon and its label; what toggling eye protection does is left
     * to the listener.
     */
    private View.OnClickListener sysBrightClick = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (eyeListener != null)
                eyeListener.onProtectEyes();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener sysBrightToggleListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            sysBright = !sysBright;

            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", sysBright ? "1" : "0");
            BEvent.event("bkmu0703", map);

            if (brightListener != null) {
                brightListener.onSwitchSys(sysBright);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progressUpdating) {
                return;
            }
            // Runs on every progress change, whether from a drag or from setProgress in applyStep
            // and setBrightnessProgress, except during a redraw nudge.
            notifyAdjust();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setTag(R.id.id_read_menu_seekbar_tracking, true);
            // Stops the pager and app-level horizontal scrolling so a sideways drag on the bar
            // moves only the thumb.
            IreaderViewPager.setIsEnable(false);
            APP.setEnableScrollToLeft(false);
            APP.setEnableScrollToRight(false);
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            setTag(R.id.id_read_menu_seekbar_tracking, false);
            // The end of a drag is reported through the debounce, which sends adjust and then
            // onSeek 100 ms later.
            scheduleDelayedNotify();
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }
    };

    private View.OnLongClickListener repeatLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The tag holds the step that setupBrightness stores on the button along with this
            // listener.
            Aliquot aliquot = (Aliquot) v.getTag();
            repeatStep(v, aliquot);
            // Returning true consumes the long press, so the click listener does not also apply a
            // step when the button is released.
            return true;
        }
    };

    private OnClickListener stepClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            applyStep((Aliquot) v.getTag());
            scheduleDelayedNotify();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Applies one step, then re-posts itself after 100 ms for as long as the button stays pressed;
     * once it is released, or with holdRepeat off, it schedules the final debounced notification
     * instead.
     */
    private void repeatStep(final View holdView, final Aliquot aliquot) {
        applyStep(aliquot);

        if (holdRepeat) {
            if (holdView.isPressed()) {
                delayHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        repeatStep(holdView, aliquot);
                    }
                }, 100);
            } else {
                scheduleDelayedNotify();
            }
        } else {
            scheduleDelayedNotify();
        }
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the view; only
     * messages with code rewardBookId are acted on.
     */
    private Handler delayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == rewardBookId) {
                notifyAdjust();
                if (seekListener != null) {
                    // onSeek receives the same offset-corrected brightness that getBrightness
                    // returns, together with maxBright.
                    seekListener.onSeek(Line_BrightSetting.this, seekBar.getProgress() + minBright, maxBright);
                }
            }
        }
    };

    /**
     * Live feedback: sends the current absolute brightness and maxBright to the listener's adjust.
     */
    private void notifyAdjust() {
        int currentProgress = getBrightness();
        if (seekListener != null) {
            seekListener.adjust(this, currentProgress, maxBright);
        }
    }

    private void scheduleDelayedNotify() {
        // Dropping any pending message first means a burst of clicks or drag ends yields one
        // onSeek, 100 ms after the last.
        delayHandler.removeMessages(rewardBookId);
        delayHandler.sendEmptyMessageDelayed(rewardBookId, 100);
    }

    private void applyStep(Aliquot aliquot) {
        // Example: progress 40 with a step value of -10 gives 30; any result at or below zero
        // becomes 0.
        int progress = seekBar.getProgress() + aliquot.mAliquotValue;
        if (progress >= seekBar.getMax()) {
            progress = maxBright;
        } else if (progress <= 0) {
            progress = 0;
        }

        seekBar.setProgress(progress);
        notifyAdjust();
        seekBar.postInvalidate();
    }

    private void initViews(Context context) {
        APP.getLayoutInflater(context).inflate(R.layout.read_menu_bright_merge, this,
                true);
        setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(60)));
        setOrientation(LinearLayout.HORIZONTAL);

        holdRepeat = true;
        reduceButton = (ImageView) findViewById(R.id.Id_read_menu_reduce_bright);
        addButton = (ImageView) findViewById(R.id.Id_read_menu_add_bright);
        seekBar = (IreaderSeekBar) findViewById(R.id.Id_read_menu_bright_seekbar);
        sysBrightIcon = (ImageView) findViewById(R.id.Id_read_menu_bright_sys_iv);
        sysBrightText = (TextView) findViewById(R.id.Id_read_menu_bright_sys_tv);
    }

    public Line_BrightSetting(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public Line_BrightSetting(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void updateMax() {
        if (seekBar != null) {
            // Progress counts up from zero, so the bar's max is the width of the brightness range.
            seekBar.setMax(maxBright - minBright);
        }
    }

    private void applyDrawables(Drawable drawable, Drawable progress) {
        if (seekBar != null) {
            seekBar.setmBackgroundDrawable(drawable);
            seekBar.setProgressDrawable(progress);

            // nudge the progress back and forth so the new drawables get redrawn
            progressUpdating = true;
            // At the maximum a +1 would be clamped and the pair would end one lower, so the nudge
            // goes down first; everywhere else it goes up first.
            if (seekBar.getProgress() == seekBar.getMax()) {
                seekBar.setProgress(seekBar.getProgress() - 1);
                seekBar.setProgress(seekBar.getProgress() + 1);
            } else {
                seekBar.setProgress(seekBar.getProgress() + 1);
                seekBar.setProgress(seekBar.getProgress() - 1);
            }
            progressUpdating = false;
        }
    }

    private void applyThumb(Drawable drawable) {
        if (seekBar != null) {
            seekBar.setThumb(drawable);
        }
    }

    public void setCurrentBright(int current) {
        currentBright = current;
        setBrightnessProgress(current);
        notifyAdjust();
    }

    public void setupBrightness(int max, int min, int current, Aliquot aliquot1, Aliquot aliquot2, boolean sysBright) {
        // Without both steps nothing is set up: the range, the value and the listeners all stay as
        // they were.
        if (aliquot1 == null || aliquot2 == null) {
            return;
        }
        minBright = min;
        maxBright = max;
        // -1 means take the current system brightness instead of a stored value.
        if (current == -1) {
            currentBright = Util.getSystemBrightness();
        } else
            currentBright = current;

        // Values below the range are raised to minBright so the offset progress is not negative.
        if (currentBright < minBright) {
            currentBright = minBright;
        }
        this.sysBright = sysBright;

        // The max is set before the progress, because setProgress clamps to the current max and
        // could cut the new value to the old range.
        updateMax();
        setBrightnessProgress(currentBright);
        notifyAdjust();

        // The seek listener is attached only after the initial progress is set, so that first
        // setProgress does not reach onProgressChanged.
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        reduceButton.setOnClickListener(stepClickListener);
        addButton.setOnClickListener(stepClickListener);
        reduceButton.setOnLongClickListener(repeatLongClick);
        addButton.setOnLongClickListener(repeatLongClick);

        sysBrightIcon.setOnClickListener(sysBrightClick);
        sysBrightText.setOnClickListener(sysBrightClick);

        // reduceButton gets aliquot1 and addButton gets aliquot2; applyStep adds the tag's value
        // to the progress.
        reduceButton.setTag(aliquot1);
        addButton.setTag(aliquot2);

        // Eye protection stays on only while overlay permission is granted; otherwise the saved
        // setting is turned off before the icon is drawn.
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes && !Util.hasOverlayPermission())
            ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
        updateSysIcon(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
    }

    /**
     * Returns 0 when the seek bar is missing; otherwise returns the progress shifted back up by
     * minBright.
     */
    public int getBrightness() {
        if (seekBar != null) {
            return seekBar.getProgress() + minBright;
        }
        return 0;
    }

    public void updateSysIcon(boolean isProtectEye) {
        if (isProtectEye)
            sysBrightIcon.setImageResource(ReadMenuAdapter.getReadMenuSysBrightSelectedRes(sysBrightIconEnabled));
        else
            sysBrightIcon.setImageResource(ReadMenuAdapter.getReadMenuSysBrightUnSelectedRes(sysBrightIconEnabled));
    }

    public void updateState(boolean isProtectEye, int progress) {
        sysBright = isProtectEye;
        // The icon follows the stored eye-protection setting, not the isProtectEye argument.
        updateSysIcon(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        currentBright = progress;
        setBrightnessProgress(currentBright);
    }

    public void setSeekListener(ListenerSeek listener) {
        this.seekListener = listener;
    }

    public void setSysBrightIconEnabled(boolean sysBrightIconEnabled) {
        this.sysBrightIconEnabled = sysBrightIconEnabled;
    }

    public void setBrightListener(ListenerBright listener) {
        this.brightListener = listener;
    }

    /**
     * Reloads the thumb, the track drawables and the eye icon from ReadMenuAdapter's current
     * resources.
     */
    public void refreshTheme() {
        applyThumb(ReadMenuAdapter.getReadMenuSeekBarThumbDrawable());
        applyDrawables(ReadMenuAdapter.getReadMenuBgDrawable(), ReadMenuAdapter.getReadMenuSeekBarProgressDrawable());
        updateSysIcon(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
    }

    public void setEyeListener(ListenerEye listener) {
        this.eyeListener = listener;
    }

    public void setBrightnessProgress(int progress) {
        if (seekBar == null) {
            return;
        }
        PluginRely.logI("Line_BrightSetting", ": change_night_mode  更新亮度进度条显示-->> " + progress);
        // Example: with minBright 10, brightness 100 is shown as progress 90.
        seekBar.setProgress(progress - minBright);
    }

}
