/*
 * A PreferenceSwitch subclass that only adds constructors; its on and off summaries come from the
 * SwitchPreference behavior it inherits.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带说明文字的开关项：开时显示 summaryOn，关时显示 summaryOff（未设置时显示 summary）
 */
public class PreferenceSwitchWithSummary extends PreferenceSwitch {

    public PreferenceSwitchWithSummary(Context context) {
        super(context);
    }

    public PreferenceSwitchWithSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSwitchWithSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
