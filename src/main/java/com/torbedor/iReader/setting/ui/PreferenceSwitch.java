/*
 * A SwitchPreference with the three standard constructors; on bind it also applies a content
 * description stored in its extras under contentDesc, if one is present.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设置页的开关项：标题在左、开关在右，状态随 key 存入默认的 SharedPreferences
 */
public class PreferenceSwitch extends SwitchPreference {

    public PreferenceSwitch(Context context) {
        super(context);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Util.setContentDesc 存下的描述在绑定时设到这一项的 View 上 */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        String desc = getExtras().getString("contentDesc");
        // Only a non-null stored description is applied; otherwise the view keeps whatever
        // description it already has.
        if (desc != null) {
            view.setContentDescription(desc);
        }
    }
}
