/*
 * Builds a vertical panel from an inflated layout holding a back button, two gender cover images
 * and a skip link, and forwards each tap to a single PreferenceListener as back, a gender choice
 * or skip. Taps that come too quickly after the previous one are dropped before dispatch. Every
 * tap, dropped or not, is still passed to the click-tracking helper.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.RatioCoverView;

public class UserPreferenceView extends NightShadowLinearLayout implements View.OnClickListener {

    private ImageView backImage;

    private TextView titleTextView;

    private RatioCoverView maleCover;
    private RatioCoverView femaleCover;

    private TextView skipTextView;

    /**
     * Receiver of all tap events; while it is null, taps are only tracked.
     */
    private PreferenceListener listener;

    public UserPreferenceView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Fills the parent's width and wraps the inflated content's height when the view is added
        // without its own layout params.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(context, R.layout.layout_usr_preference_bottom, this);
        setOrientation(LinearLayout.VERTICAL);
        setCorners(Util.dipToPixel2(20), 0x3);

        // A missing id here leaves its field null, and the setRatio or setOnClickListener call
        // that follows would then throw.
        backImage = findViewById(R.id.Id_preference_back_iv);
        titleTextView = findViewById(R.id.Id_preference_title_tv);
        maleCover = findViewById(R.id.Id_male_iv);
        femaleCover = findViewById(R.id.Id_female_iv);
        skipTextView = findViewById(R.id.Id_just_glance_over_tv);

        maleCover.setRatio(3.47f);
        femaleCover.setRatio(3.47f);

        maleCover.setForegroundDrawable(APP.getResources().getDrawable(R.drawable.ic_preference_male));
        femaleCover.setForegroundDrawable(APP.getResources().getDrawable(R.drawable.ic_preference_female));

        // All four views share this object as their click listener, so onClick tells them apart by
        // comparing identity.
        backImage.setOnClickListener(this);
        maleCover.setOnClickListener(this);
        femaleCover.setOnClickListener(this);
        skipTextView.setOnClickListener(this);
    }

    public void setListener(PreferenceListener listener) {
        this.listener = listener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // A repeated tap is tracked and then returns early, so the listener never sees it.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (listener != null) {
            if (v == backImage) {
                listener.onBack();
            } else if (v == maleCover) {
                listener.onGenderSelected(true);
            } else if (v == femaleCover) {
                listener.onGenderSelected(false);
            } else if (v == skipTextView) {
                listener.onSkip();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Implemented by the host; isMale is true for the male cover and false for the female cover.
     */
    public interface PreferenceListener {
        void onBack();
        void onGenderSelected(boolean isMale);
        void onSkip();
    }
}
