/*
 * Builds the reader's text-to-speech control panel: a speed seek bar, a sleep-timer icon and
 * label, two tappable lists (voices and quality levels) and an extra row that can be hidden. The
 * owner calls init with speed, timeout and the value/name arrays, and optionally showRelationTing
 * or hideRelationTing, before build, because build reads those fields once to inflate and style
 * the views. Taps and seek moves go to the TtsControlListener. List taps first ask it canSwitch
 * and, if allowed, move the red highlight through updateSelection, which shares mCheckedType,
 * mLastCheckedType and mCurVoiceIndex with setTTSCheckText.
 */
package com.torbedor.iReader.ui.window;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.ui.extension.view.listener.TtsControlListener;

public class WindowReadTTS extends WindowBase {
    private RelativeLayout mRelationView;
    private TtsControlListener mTTSListener;
    private LinearLayout mVoiceContainer;
    private LinearLayout mQualityContainer;
    /**
     * Handles the panel's fixed controls: the exit view, the timeout icon and label (which also
     * log a timing event), and the mRelationView row. Every click, matched or not, is passed to
     * the analytics tracker.
     */
    private OnClickListener mMianClickListener = new OnClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (v == mExitView) {
                if (mTTSListener != null)
                    mTTSListener.onRelationClick();
            } else if (v == mTTSTimeoutIcon || v == mTTSTimeoutText) {
                if (mTTSListener != null) {
                    mTTSListener.onTimeoutClick();
                    BEvent.event("TTS_timing");//TTS_timing:TTS设置总页面点击语音时间次数
                }
            } else if (v == mRelationView) {
                if (mTTSListener != null)
                    mTTSListener.onExitClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Both list listeners share onVoiceItemClick; the flag tells it which list the tapped row came
     * from, true for voices and false for quality.
     */
    private OnClickListener mQualityClick = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            onVoiceItemClick(v, false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private OnClickListener mVoiceClick = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            onVoiceItemClick(v, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private String[] mVoiceValues;
    private String[] mVoiceNames;
    private String[] mQualityValues;
    private String[] mQualityNames;

    private int mTTSTimeout;
    private ImageView mTTSTimeoutIcon;
    private TextView mTTSTimeoutText;
    private Line_SeekBar mTTSSeekBar;
    private View mExitView;
    private boolean mCanShowRelationTing;

    private int mCheckedType; // 0: voice list, 1: quality list
    /**
     * Index of the highlighted row within its list, as returned by highlightItem, so it may have
     * been clamped to 0.
     */
    private int mCurVoiceIndex;
    /**
     * Which list (0 voice, 1 quality) holds the row highlighted last; updateSelection uses it to
     * repaint that row in the normal color even when the new pick is in the other list.
     */
    private int mLastCheckedType;

    /**
     * Forwards the section reported by the seek bar as the new speed; adjust callbacks are
     * ignored.
     */
    private ListenerSeek mSpeedListener = new ListenerSeek() {

        @Override
        public void onSeek(View view, int section, int Seconds) {
            if (mTTSListener != null) {
                mTTSListener.onSpeedChanged(section);
            }
        }

        @Override
        public void adjust(View view, int section, int seconds) {


        }
    };
    private int mTTSSourceType; // 1 shows the supplier text
    private TextView mSupplierTxt;

    public WindowReadTTS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowReadTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadTTS(Context context) {
        super(context);
    }

    @Override
    public void build(int init) {
        super.build(init);
        enableAnimation();
        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.pop_read_tts, null);
        // Left padding comes from the first entry of the screen-shape padding array; the other
        // sides stay 0.
        view.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, 0, 0);
        view.setBackgroundResource(ReadMenuAdapter.getTTSWindowBgRes());
        mRelationView = (RelativeLayout) view.findViewById(R.id.tts_text_ting_view);
        mVoiceContainer = view.findViewById(R.id.tts_voices);
        mQualityContainer = view.findViewById(R.id.tts_voices_quality);

        mTTSTimeoutIcon = (ImageView) view.findViewById(R.id.tts_timeout);
        mTTSSeekBar = (Line_SeekBar) view.findViewById(R.id.tts_speed);
        mExitView = view.findViewById(R.id.tts_exit);

        // The supplier label is looked up and shown only when init passed source type 1; otherwise
        // mSupplierTxt stays null.
        if (mTTSSourceType == 1){
            mSupplierTxt = view.findViewById(R.id.supplier);
            mSupplierTxt.setVisibility(VISIBLE);
            mSupplierTxt.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
        }

        mTTSTimeoutText = (TextView) view.findViewById(R.id.tts_timeout_str);
        mTTSTimeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
        Aliquot aliquotLeft = new Aliquot("\u6162", 0, 1);
        Aliquot aliquotRight = new Aliquot("\u5feb", 0, 0);
        aliquotLeft.mAliquotValue = -1;
        aliquotRight.mAliquotValue = 1;
        // The end labels carry values -1 and 1; mSpeed from init is passed here, so init must run
        // before build.
        mTTSSeekBar.build(100, 1, mSpeed, aliquotLeft, aliquotRight, false);
        // List rows are created only here, so highlighting has rows to paint only after build.
        addVoiceViews();
        updateTimeoutText();

        addButtom(view);

        // Visibility is decided once from the flag set by showRelationTing or hideRelationTing;
        // changing the flag after build does not touch the view.
        if (!mCanShowRelationTing) {
            mRelationView.setVisibility(View.GONE);
        }
        mRelationView.setOnClickListener(mMianClickListener);
        mTTSTimeoutText.setOnClickListener(mMianClickListener);
        mTTSTimeoutIcon.setOnClickListener(mMianClickListener);
        mTTSSeekBar.setListenerSeek(mSpeedListener);
        mExitView.setOnClickListener(mMianClickListener);
        mTTSSeekBar.setThumb(ReadMenuAdapter.getReadMenuSeekBarThumbDrawable());
        mTTSSeekBar.setLineDrawables(ReadMenuAdapter.getReadMenuBgDrawable(), ReadMenuAdapter.getReadMenuSeekBarProgressDrawable());
        mTTSSeekBar.setAliquotTextColor(ReadMenuAdapter.getReadMenuTextColor());

    }

    /**
     * Empty; the panel's background is the resource set in build.
     */
    @Override
    protected void addBottomBackground() {

    }

    private int mSpeed;

    /**
     * Only stores values and rebuilds nothing, so it must be called before build for them to take
     * effect.
     */
    public void init(int speed, int timeout, String[] voiceValues, String[] voiceNames, String[] qualityValues, String[] qualityNames, int ttsSource) {
        mSpeed = speed;
        mTTSTimeout = timeout;
        mVoiceValues = voiceValues;
        mQualityValues = qualityValues;
        mVoiceNames = voiceNames;
        mQualityNames = qualityNames;
        mTTSSourceType = ttsSource;
    }

    /**
     * Linear search returning the position of the first match; a null value, a null array or no
     * match all give 0, so the first item is the default. E.g. with values {"a","b"}, "b" gives 1
     * and "z" gives 0.
     */
    private int getIndexInArray(String value, String[] values) {
        int len = 0;
        if (value != null && values != null) {
            len = values.length;
        }
        for (int i = 0; i < len; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    private void addVoiceViews() {
        addVoiceItems(mVoiceValues, mVoiceNames, 0);
        addVoiceItems(mQualityValues, mQualityNames, 1);

    }

    @SuppressLint("SetTextI18n")
    private void updateTimeoutText() {
        // Zero and negative timeouts, including the -1 sent by the timeout window, show "00:00"
        // with the selector clock icon; a positive one shows whole minutes, e.g. 30 becomes
        // "30:00".
        if (mTTSTimeout <= 0) {
            mTTSTimeoutText.setText("00:00");
            mTTSTimeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
            mTTSTimeoutIcon.setImageResource(R.drawable.img_clock_selector);
        } else {
            mTTSTimeoutText.setText(mTTSTimeout + ":00");
            mTTSTimeoutText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
            mTTSTimeoutIcon.setImageResource(ReadMenuAdapter.getReadMenuTTSClockRes());

        }
    }

    /**
     * Reads back the index, value and name tags that addVoiceItems put on the row; type 0 is voice
     * and 1 is quality. If the listener refuses through canSwitch, neither the checked type nor
     * the highlight changes.
     */
    private void onVoiceItemClick(View v, boolean isVoiceLocalType) {
        if (mTTSListener != null) {
            int index = (Integer) v.getTag(R.id.tts_voice_index_key);
            String value = (String) v.getTag(R.id.tts_voice_ids_key);
            String name = (String) v.getTag(R.id.tts_voice_name_key);
            boolean canSwitch;
            if (isVoiceLocalType) {
                canSwitch = mTTSListener == null || mTTSListener.canSwitch(0, value);
            } else {
                canSwitch = mTTSListener == null || mTTSListener.canSwitch(1, value);
            }
            if (canSwitch) {
                mCheckedType = isVoiceLocalType ? 0 : 1;
                mTTSListener.onCheckChanged(mCheckedType, value, name);
                updateSelection(index);
            }
        }
    }

    /**
     * Paints the row's text and returns the index actually used: an index past the end falls back
     * to 0, e.g. 5 in a 3-row list paints row 0 and returns 0. An empty container paints nothing
     * and returns 0; a null container returns the index unchanged.
     */
    private int highlightItem(ViewGroup container, int index, int color) {
        if (container != null && index >= container.getChildCount()) {
            index = 0;
        }
        if (container != null && index < container.getChildCount()) {
            View view = container.getChildAt(index);
            TextView tts_voice = (TextView) view
                    .findViewById(R.id.tts_voice);
            tts_voice.setTextColor(color);
            return index;
        }
        return index;
    }

    /**
     * Inflates one row per value and tags it so the click handler can recover its index, value and
     * name; voiceNames needs at least as many entries as voiceValues. Type 0 rows go to the voice
     * list and any other type to the quality list; a null array adds no rows.
     */
    private boolean addVoiceItems(String[] voiceValues, String[] voiceNames, int type) {
        if (voiceValues == null || voiceNames == null) {
            return false;
        }
        int uncheckedColor = ReadMenuAdapter.getReadMenuTextColor();

        for (int index = 0; index < voiceValues.length; index++) {
            ViewGroup voice = (ViewGroup) mInflater.inflate(R.layout.tts_block_voices, null);
            TextView tts_voice = (TextView) voice.findViewById(R.id.tts_voice);
            voice.setTag(R.id.tts_voice_index_key, index);
            voice.setTag(R.id.tts_voice_ids_key, voiceValues[index]);
            voice.setTag(R.id.tts_voice_name_key, voiceNames[index]);
            tts_voice.setText(voiceNames[index]);
            tts_voice.setTextColor(uncheckedColor);
            if (type == 0) {

                voice.setOnClickListener(mVoiceClick);
                mVoiceContainer.addView(voice);
            } else {

                voice.setOnClickListener(mQualityClick);
                mQualityContainer.addView(voice);
            }
        }

        return false;
    }

    /**
     * First restores the previous row, in the list recorded by mLastCheckedType, to the normal
     * text color, then paints the new row red in the list chosen by mCheckedType, so callers set
     * mCheckedType first. E.g. with voice row 2 highlighted and quality row 1 picked, voice row 2
     * returns to normal, quality row 1 turns red, and the last type becomes 1.
     */
    private void updateSelection(int index) {
        int check = ReadMenuAdapter.getReadMenuTextColor();
        int uncheck = ReadMenuAdapter.getReadMenuTextRedColor();
        ViewGroup container = mLastCheckedType == 0 ? mVoiceContainer : mQualityContainer;
        highlightItem(container, mCurVoiceIndex, check);
        container = mCheckedType == 0 ? mVoiceContainer : mQualityContainer;
        mCurVoiceIndex = highlightItem(container, index, uncheck);
        mLastCheckedType = mCheckedType;
    }

    /**
     * Sets the highlight from stored values without asking the listener; only the value for the
     * given type is looked up, and an unknown value selects row 0.
     */
    public void setTTSCheckText(int type, String voiceValue, String qualityValue) {
        mCheckedType = type;
        int index;
        if (type == 0) {
            index = getIndexInArray(voiceValue, mVoiceValues);
        } else {
            index = getIndexInArray(qualityValue, mQualityValues);
        }
        updateSelection(index);
    }

    public void setListener(TtsControlListener listener) {
        this.mTTSListener = listener;
    }

    public void setTTSTimeout(int timeout) {
        mTTSTimeout = timeout;
        updateTimeoutText();
        // Only positive durations are logged, with the minutes as the "set" parameter.
        if (timeout > 0) {
            ArrayMap<String, String> param = new ArrayMap<>();
            param.put("set", String.valueOf(timeout));
            BEvent.event("TTS_timing_select", param);//TTS_timing_select: a timer duration was selected
        }
    }

    /**
     * Must be called before build to have any effect; see the visibility check there.
     */
    public void showRelationTing() {
        mCanShowRelationTing = true;
    }

    public void hideRelationTing() {
        mCanShowRelationTing = false;
    }
}
