/*
 * A preference with a title, a summary and a Switch added into its widget frame. The checked state
 * is kept in the field checked rather than in the widget. User flips go through
 * checkedChangeListener, which consults handleSwitchRequest first and then either reverts the
 * widget or stores the state and reports onSwitchChanged. Programmatic changes through
 * setSwitchChecked, and rebinding, update the widget with the listener detached, so they never
 * reach the listener.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * 标题 + 说明两行文字、右侧一个开关的设置项。开关被拨动时先问 SwitchChangeListener.handleSwitchRequest，
 * 允许后才改变状态并回调 onSwitchChanged；不允许时开关退回原状态。
 */
public class PreferenceSwitchWithTwoText extends Preference {

    public interface SwitchChangeListener {
        /** 是否允许切到 isChecked */
        boolean handleSwitchRequest(Preference preference, boolean isChecked);

        boolean onSwitchChanged(Preference preference, boolean isChecked);
    }

    /**
     * The source of truth for the switch state; the Switch widget only mirrors it.
     */
    private boolean checked;
    private SwitchChangeListener switchChangeListener;
    /**
     * The last bound Switch, null until the first bind; setSwitchChecked updates it directly.
     */
    private Switch switchView;

    public PreferenceSwitchWithTwoText(Context context) {
        super(context);
    }

    public PreferenceSwitchWithTwoText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSwitchWithTwoText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwitchChangeListener(SwitchChangeListener listener) {
        this.switchChangeListener = listener;
    }

    public boolean isSwitchChecked() {
        return checked;
    }

    public void setSwitchChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // persistBoolean stores the value only when the preference is persistent and has a key.
        persistBoolean(checked);
        if (switchView != null) {
            // Detaching first keeps setChecked from calling handleSwitchRequest and
            // onSwitchChanged for a change made in code.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(checked);
            switchView.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    @Override
    protected Object onGetDefaultValue(android.content.res.TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the persisted value wins and the current field is the fallback;
        // otherwise a null or non-Boolean default means false.
        checked = restorePersistedValue ? getPersistedBoolean(checked) : (defaultValue instanceof Boolean && (Boolean) defaultValue);
    }

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (switchChangeListener != null && !switchChangeListener.handleSwitchRequest(PreferenceSwitchWithTwoText.this, isChecked)) {
                // Reverting with the listener still attached would re-enter this method with the
                // opposite value; checked stays unchanged when the request is refused.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isChecked);
                buttonView.setOnCheckedChangeListener(this);
                return;
            }
            checked = isChecked;
            persistBoolean(isChecked);
            if (switchChangeListener != null) {
                switchChangeListener.onSwitchChanged(PreferenceSwitchWithTwoText.this, isChecked);
            }
        }
    };

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View frame = view.findViewById(android.R.id.widget_frame);
        if (!(frame instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) frame;
        group.setVisibility(View.VISIBLE);
        Switch sw = group.findViewWithTag("two_text_switch");
        if (sw == null) {
            sw = new Switch(getContext());
            sw.setTag("two_text_switch");
            group.addView(sw);
        }
        // Rebinding replaces the reference, so later updates go to the Switch currently on screen.
        switchView = sw;
        sw.setOnCheckedChangeListener(null);
        sw.setChecked(checked);
        sw.setOnCheckedChangeListener(checkedChangeListener);
    }
}
