/*
 * Builds the whole screen in code: a skip link, a title and two rounded choice buttons. Every
 * exit, whether a button, skip or back, goes through choose, which marks the page shown before
 * finishing. Only a chosen category switches the store channel, reports an open event and returns
 * RESULT_OK. Skip and back return RESULT_CANCELED. The show event is reported once per onCreate,
 * tagged with the entry.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReader.ui.activity.SelectBook.preference.PreferenceEventReporter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.tools.Util;

/**
 * 类描述：阅读偏好（男生/女生）选择页<br>
 * Opened by the shelf until a preference was chosen. Male (category 1) or female (category 2)
 * makes the store show that channel; skip keeps the default channels. Either way the page is not
 * shown again.
 */
public class SelectBookActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Same key as PluginRely.hasShowedSelect reads.
     */
    public static final String KEY_SHOWED_SELECT = "sp_key_user_has_set_preference";
    /**
     * CollectUserInfoActivity passes String.valueOf of its preference (1 or 2) to the same
     * selectCategory, so these values must stay "1" and "2" for both screens to pick the same
     * channel.
     */
    public static final String CATEGORY_MALE = "1";
    public static final String CATEGORY_FEMALE = "2";

    private TextView maleButton;
    private TextView femaleButton;
    private TextView skipButton;
    private String entry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null intent, or a missing or empty extra, falls back to "shelf". Both the show and the
        // open reports carry this value.
        entry = getIntent() == null ? null : getIntent().getStringExtra("select_sex_from");
        if (TextUtils.isEmpty(entry)) {
            entry = "shelf";
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int p16 = Util.dipToPixel2(16);
        // The top padding is the status bar height plus the same 16dp used on the other three
        // sides.
        root.setPadding(p16, Util.getStatusBarHeight() + p16, p16, p16);

        skipButton = new TextView(this);
        skipButton.setText("跳过");
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        skipButton.setTextColor(0xFF999999);
        skipButton.setPadding(p16, Util.dipToPixel2(6), p16, Util.dipToPixel2(6));
        LinearLayout.LayoutParams skipLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // END overrides the root's CENTER_HORIZONTAL for this child alone, so skip sits at the end
        // edge while the title and the buttons stay centered.
        skipLp.gravity = Gravity.END;
        root.addView(skipButton, skipLp);

        TextView title = new TextView(this);
        title.setText("选择你的阅读偏好");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        title.setTextColor(Color.BLACK);
        title.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = Util.dipToPixel2(80);
        titleLp.bottomMargin = Util.dipToPixel2(40);
        root.addView(title, titleLp);

        maleButton = createChoice("男生小说", 0xFF4A90E2);
        femaleButton = createChoice("女生小说", 0xFFFF6B8B);
        root.addView(maleButton, choiceParams());
        root.addView(femaleButton, choiceParams());

        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        setContentView(root);
        PreferenceEventReporter.reportShow(entry);
    }

    private TextView createChoice(String text, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        view.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        // A 24dp radius is half of the 48dp height set in choiceParams, so each button's ends are
        // fully round.
        bg.setCornerRadius(Util.dipToPixel2(24));
        view.setBackgroundDrawable(bg);
        return view;
    }

    private LinearLayout.LayoutParams choiceParams() {
        // A new LayoutParams is made for each call, so the two buttons do not share one instance.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dipToPixel2(240), Util.dipToPixel2(48));
        lp.bottomMargin = Util.dipToPixel2(20);
        return lp;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Any other clicked view does nothing.
        if (v == maleButton) {
            choose(CATEGORY_MALE);
        } else if (v == femaleButton) {
            choose(CATEGORY_FEMALE);
        } else if (v == skipButton) {
            choose(null);
        }
    }

    /**
     * @param category "1" male, "2" female, null skipped
     */
    private void choose(String category) {
        // The flag is set before the branch, so skipping also keeps the page from being shown
        // again.
        SPHelper.getInstance().setBoolean(KEY_SHOWED_SELECT, true);
        if (category != null) {
            ChannelManager.getInstance().selectCategory(category);
            // Only a real choice reports the open event. Skipping reports nothing further.
            PreferenceEventReporter.reportOpen(entry);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as skip: the page is marked shown and closes with RESULT_CANCELED through
        // choose's finish.
        choose(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Passes 0 for both animations, unlike CollectUserInfoActivity, which closes with
        // push_right_out.
        Util.overridePendingTransition(this, 0, 0);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean isSupportStartShowAd() {
        return false;
    }
}
