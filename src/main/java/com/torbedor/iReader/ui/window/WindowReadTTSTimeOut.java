/*
 * Shows a small panel of five sleep-timer choices and reports the chosen duration to a
 * ListenerTTSTimeout, then closes itself. build inflates and colors the views and attaches one
 * shared click handler to all five choices. The handler maps the tapped view to 15, 30, 60 or 90
 * minutes, or -1 for the fifth choice, and setListener must have been called for any choice to
 * take effect.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;

public class WindowReadTTSTimeOut extends WindowBase {

    private ListenerTTSTimeout listener;
    private TextView titleText;
    private TextView timeout15Text;
    private TextView timeout30Text;
    private TextView timeout60Text;
    private TextView timeout90Text;
    /**
     * The fifth choice, reported as -1 instead of a number of minutes.
     */
    private TextView timeout_1Text;

    private int timeout;

    public WindowReadTTSTimeOut(Context context) {
        super(context);
    }

    @Override
    public void build(int init) {
        super.build(init);
        enableAnimation();
        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.pop_read_tts_timeout, null);
        view.setBackgroundResource(ReadMenuAdapter.getTTSWindowBgRes());

        titleText = view.findViewById(cn.jy.ad.sdk.R.id.title);
        timeout15Text = view.findViewById(R.id.tts_timeout_value1);
        timeout30Text = view.findViewById(R.id.tts_timeout_value2);
        timeout60Text = view.findViewById(R.id.tts_timeout_value3);
        timeout90Text = view.findViewById(R.id.tts_timeout_value4);
        timeout_1Text = view.findViewById(R.id.tts_timeout_value5);

        titleText.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        timeout15Text.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        timeout30Text.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        timeout60Text.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        timeout90Text.setTextColor(ReadMenuAdapter.getReadMenuText333Color());
        timeout_1Text.setTextColor(ReadMenuAdapter.getReadMenuText333Color());

        timeout15Text.setOnClickListener(clickListener);
        timeout30Text.setOnClickListener(clickListener);
        timeout60Text.setOnClickListener(clickListener);
        timeout90Text.setOnClickListener(clickListener);
        timeout_1Text.setOnClickListener(clickListener);

        addButtom(view);
    }

    public void init(int timeout) {
        this.timeout = timeout;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Without a listener the tap is only tracked and the window stays open.
            if (v == null || listener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // 0 marks a view that matched none of the choices; such taps change nothing and keep
            // the window open.
            int timeout = 0;

            if (v.equals(timeout15Text)) {
                timeout = 15;
            } else if (v.equals(timeout30Text)) {
                timeout = 30;
            } else if (v.equals(timeout60Text)){
                timeout = 60;
            } else if (v.equals(timeout90Text)){
                timeout = 90;
            } else if (v.equals(timeout_1Text)){
                timeout = -1;
            }

            // The listener gets the value before close is called, so it still receives it as the
            // window goes away.
            if (timeout != 0) {
                listener.onChangeTTSTimeout(timeout);
                close();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public void setListener(ListenerTTSTimeout listener) {
        this.listener = listener;
    }

    /**
     * Empty; the panel's background is the resource set in build.
     */
    @Override
    protected void addBottomBackground() {

    }
}
