/*
 * Shows a title beside a SwitchButton in one horizontal row and forwards switch changes to a
 * ListenerCheck. The inflated layout has to put the title TextView first and the switch second,
 * because init picks them by child index. Listeners are attached only when initTitle or
 * initTitleRes runs, so the row reacts to clicks and checks only after one of those is called.
 * From then on, tapping anywhere on the row flips the switch, and the switch's change callback
 * reports the new state.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.View.box.listener.ListenerCheck;
import com.torbedor.iReader.ui.extension.view.SwitchButton;

public class Line_CheckBox extends ABSPluginView {
    private SwitchButton switchButton;
    private TextView titleText;
    private ListenerCheck checkListener;

    public Line_CheckBox(Context context) {
        this(context, null);
    }

    public Line_CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        APP.getLayoutInflater(context).inflate(R.layout.plugin_view_check_line, this, true);
        super.init(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.plugin_attr);
        // Children are taken by position from plugin_view_check_line: index 0 has to be the
        // TextView and index 1 the SwitchButton, or these casts fail.
        titleText = (TextView) getChildAt(0);
        switchButton = (SwitchButton) getChildAt(1);
        // A subject color of zero leaves the layout's own text color in place.
        if (mSubjectColor != 0)
            titleText.setTextColor(mSubjectColor);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        a.recycle();
    }

    private void bindListeners() {
        // A background id of zero leaves the current background unchanged.
        if (mBackgroundId != 0)
            setBackgroundResource(mBackgroundId);
        switchButton.setOnCheckedChangeListener(checkChangeListener);
        setOnClickListener(toggleOnClick);
    }


    @Override
    public void setSubjectColor(int base_color) {
        super.setSubjectColor(base_color);
        if (mSubjectColor != 0) {
            titleText.setTextColor(mSubjectColor);
        }
    }

    public void setIconResource(int resId) {
        // A resId of zero leaves the title's drawables as they are.
        if (resId != 0) {
            Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), resId);
            Drawable drawable = new BitmapDrawable(bitmap);
            // setCompoundDrawables draws nothing without bounds, so they are set to the bitmap's
            // own size.
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            titleText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private OnClickListener toggleOnClick = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The whole row acts as the toggle target, not only the switch itself.
            switchButton.setChecked(!switchButton.isChecked(), true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkListener != null) {
                // Reports this row and the new state; with no listener set, the change is only
                // tracked.
                checkListener.onCheck(Line_CheckBox.this, isChecked);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    public void setCheckListener(ListenerCheck checkListener) {
        this.checkListener = checkListener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    public void setTitleRes(int resId) {
        titleText.setText(resId);
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    /**
     * The init title setters also attach the click and check listeners, while setTitle and
     * setTitleRes change only the text.
     */
    public void initTitleRes(int resId) {
        bindListeners();
        titleText.setText(resId);
    }

    public void initTitle(String title) {
        bindListeners();
        titleText.setText(title);
    }

    public void setMargin(int margin) {
    }

}
