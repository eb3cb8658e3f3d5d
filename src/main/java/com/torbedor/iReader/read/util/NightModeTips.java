/*
 * Shows a bottom banner suggesting night mode, built in code and added straight to the activity's
 * window. It returns early when auto night switching is already on, or when the count stored under
 * SNACKBAR_KEY has reached SHOW_LIMIT. The banner removes itself after 5 seconds through a delayed
 * task on the application handler. Its action text cancels that task, removes the banner and opens
 * the reader settings screen. isNightTime is a separate check of the device's local hour.
 */
package com.torbedor.iReader.read.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.Calendar;

public class NightModeTips {

    public static boolean nightSnackbarEnabled = true;
    public static final String SNACKBAR_KEY = "night_mode_snackbar_key";
    /**
     * Compared with the count stored in SPHelperTemp; with a limit of 1 the banner is shown once,
     * and every later call returns before building any view.
     */
    public static final int SHOW_LIMIT = 1;

    public static void init() {
    }


    public static boolean isNightTime() {
        Calendar now = Calendar.getInstance();
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        LOG.I("isNightTime", "isNightTime hour:" + currentHour);
        // 晚上10点到早上7点
        return currentHour >= 22 || currentHour < 7;
    }


    public static void showNightModeSnackbar(final Activity activity) {
        if (activity == null) {
            return;
        }
        ConfigMgr configMgr = ConfigMgr.getInstance();
        // The banner is skipped when the general config already switches night mode automatically.
        if (configMgr.getGeneralConfig().mAutoNightSwitch) {
            return;
        }
        SPHelperTemp instance = SPHelperTemp.getInstance();
        int showTimes = instance.getInt(SNACKBAR_KEY, 0);
        if (showTimes >= SHOW_LIMIT) {
            return;
        }
        // The count is raised before any view is built, so a failure while adding the banner still
        // uses up the allowed showing.
        instance.setInt(SNACKBAR_KEY, showTimes + 1);


        // The views are created with the application context; only the text colour and the window
        // manager come from the activity.
        final RelativeLayout snackbar = new RelativeLayout(APP.getAppContext());
        snackbar.setBackgroundColor(Color.GRAY);

        TextView content = new TextView(APP.getAppContext());
        content.setGravity(Gravity.CENTER);
        content.setText(APP.getString(R.string.night_snackbar_message));
        content.setTextSize(16);
        content.setTextColor(activity.getResources().getColor(R.color.color_dark_text_primary));
        // Both labels are 50dp tall and centred vertically, with 20dp inset from the left and
        // right edges, which fixes the banner height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT
                , Util.dipToPixel(APP.getAppContext(), 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = Util.dipToPixel(APP.getAppContext(), 20);
        snackbar.addView(content, params);

        final TextView action = new TextView(APP.getAppContext());
        action.setGravity(Gravity.CENTER);
        action.setText(APP.getString(R.string.night_snackbar_action));
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        action.setTextColor(Color.BLUE);
        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT
                , Util.dipToPixel(APP.getAppContext(), 50));
        paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsRight.rightMargin = Util.dipToPixel(APP.getAppContext(), 20);
        snackbar.addView(action, paramsRight);

        WindowManager wm = activity.getWindowManager();
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.gravity = Gravity.BOTTOM;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The banner fills the width, sits at the bottom as an application window, and uses the
        // autoNightAnim style for its enter and exit animations.
        wmParams.format = PixelFormat.TRANSLUCENT;

        wmParams.windowAnimations = R.style.autoNightAnim;
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // FLAG_NOT_FOCUSABLE keeps key input and focus with the activity underneath while the
        // banner is shown.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        wmParams.alpha = 1.0f;

        wm.addView(snackbar, wmParams);

        final WindowManager finalWm = wm;
        // The delayed task and the click both remove the same view, so the click first cancels the
        // pending task to avoid a second removeView.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finalWm.removeView(snackbar);
            }
        };
        IreaderApplication.getInstance().getHandler().postDelayed(runnable, 5000);

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                IreaderApplication.getInstance().getHandler().removeCallbacks(runnable);
                finalWm.removeView(snackbar);
                // Opens reader settings with setting_type "default" and a push-left transition,
                // then reports the click to analytics.
                Intent it = new Intent(activity, ActivityReaderSetting.class);
                it.putExtra("setting_type", "default");
                activity.startActivity(it);
                Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
