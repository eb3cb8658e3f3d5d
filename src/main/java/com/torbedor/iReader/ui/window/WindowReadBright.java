package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_BrightSetting;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * The brightness panel at the bottom of the reader: the brightness slider with its system
 * brightness switch, and the eye protection button. A click on the panel's click listener is a
 * tap on the eye protection button (a long press opens its settings).
 */
public class WindowReadBright extends WindowBase {

    private int maxValue;
    private int minValue;
    private int curValue;
    private int step = 1;
    private boolean enableSysBright;
    private ListenerBright brightListener;
    private Line_BrightSetting brightSettingView;
    private TextView eyeView;
    private OnClickListener eyeClickListener;
    private OnLongClickListener eyeLongClickListener;

    public WindowReadBright(Context context) {
        super(context);
    }

    /**
     * @param max       highest slider value
     * @param min       lowest slider value
     * @param cur       current value
     * @param step      what one tap on - or + moves
     * @param sysBright the system brightness is followed
     */
    public void init(int max, int min, int cur, int step, boolean sysBright) {
        this.maxValue = max;
        this.minValue = min;
        this.curValue = cur;
        this.step = step;
        this.enableSysBright = sysBright;
    }

    public void setListenerBright(ListenerBright listener) {
        this.brightListener = listener;
        if (brightSettingView != null) {
            brightSettingView.setBrightListener(listener);
        }
    }

    public void setEnableSysBright(boolean enable) {
        enableSysBright = enable;
        if (brightSettingView != null) {
            brightSettingView.updateState(enable, brightSettingView.getBrightness());
        }
    }

    /**
     * The eye protection button shows icon resId and text color color ("#rrggbb" or "#aarrggbb").
     */
    public void setEyeProctectBg(int resId, String color) {
        if (eyeView != null) {
            eyeView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
            eyeView.setTextColor(Color.parseColor(color));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        eyeClickListener = listener;
        if (eyeView != null) {
            eyeView.setOnClickListener(listener);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        eyeLongClickListener = listener;
        if (eyeView != null) {
            eyeView.setOnLongClickListener(listener);
        }
    }

    @Override
    public void build(int id) {
        super.build(id);
        enableAnimation();
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setClickable(true);
        panel.setBackgroundColor(ReadMenuAdapter.getBottomMenuLayoutBgColor());
        int pad = Util.dipToPixel2(getContext(), 12);
        panel.setPadding(pad, pad, pad, pad);

        brightSettingView = new Line_BrightSetting(getContext());
        Aliquot reduce = new Aliquot(0, R.drawable.icon_read_menu_reduce_bright, 1);
        Aliquot add = new Aliquot(0, R.drawable.icon_read_menu_add_bright, 0);
        reduce.mAliquotValue = -step;
        add.mAliquotValue = step;
        brightSettingView.setupBrightness(maxValue, minValue, curValue, reduce, add, enableSysBright);
        brightSettingView.setBrightListener(brightListener);
        panel.addView(brightSettingView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        eyeView = new TextView(getContext());
        eyeView.setText("护眼");
        eyeView.setTextSize(12);
        eyeView.setGravity(Gravity.CENTER);
        eyeView.setPadding(pad, 0, 0, 0);
        eyeView.setOnClickListener(eyeClickListener);
        eyeView.setOnLongClickListener(eyeLongClickListener);
        panel.addView(eyeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
        } else {
            setEyeProctectBg(R.drawable.menu_eyes_icon1, "#999999");
        }
        addButtom(panel);
    }
}
