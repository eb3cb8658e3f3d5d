/*
 * Shows a quiz card over a reward video: bindData accepts only QuizCardInfo, fills the title and
 * answer buttons, puts the correct and wrong answers in random order, and schedules showRunnable
 * after the card's startTime. show makes the view visible, reports an exposure and schedules
 * hideRunnable after the card's duration. hide cancels both pending runnables and notifies the
 * listener. Clicks are routed by the Integer tag on each option (1 wrong, 2 correct, 3 third
 * option) or by the close button's id, and each outcome is reported through StatsReporter and the
 * listener.
 */
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dj.cihuai.widget.ToastProxy;
import com.elravo.adn.huichuan.view.rewardvideo.bean.QuizCardInfo;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardInfo;
import com.elravo.common.ThreadManager;
import com.elravo.sdk.business.config.server.config;
import com.elravo.sdk.service.AdServiceLocator;
import com.elravo.sdk.stats.wa.StatsReporter;
import com.elravo.sdk.util.ResourceUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.Random;

public class HCRewardComponentView10 extends RewardComponentView {

    private TextView optionAView;
    private TextView optionBView;
    private TextView optionCView;
    private TextView titleView;
    private TextView subTitleView;

    /**
     * Set by bindQuizCard. getDuration falls back to 0 while it is null, and onClick writes the
     * chosen tag into it.
     */
    private QuizCardInfo quizCardInfo;

    public HCRewardComponentView10(Context context) {
        this(context, null);
    }

    public HCRewardComponentView10(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates a custom tips layout with no parent and shows it centered through ToastProxy; the
     * application context keeps the toast independent of this view's context.
     */
    private void showToast(int duration) {
        Context context = getContext().getApplicationContext();
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_rewardvideo_quizcard_tips"),
                null);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setView(view);
        ToastProxy.show(toast);
    }

    private void bindQuizCard(QuizCardInfo quizCardInfo) {
        this.quizCardInfo = quizCardInfo;
        titleView.setText(ResourceUtil.getString("noah_msg_rewardvideo_quizcard_tips", quizCardInfo.tipsValue));
        if (!TextUtils.isEmpty(quizCardInfo.title)) {
            subTitleView.setText(quizCardInfo.title);
        }
        // The third option appears only for IQ cards, though its tag is set for every card type.
        optionCView.setVisibility(quizCardInfo.cardType == config.ServerConfigType.IQ ? View.VISIBLE : View.GONE);
        // A coin flip decides the order. When true, A holds the wrong answer (tag 1) and B the
        // correct one (tag 2); otherwise they swap. The tags, not the positions, identify the
        // right answer.
        boolean randomBoolean = new Random().nextBoolean();
        if (randomBoolean) {
            optionAView.setText("A " + quizCardInfo.wrongAnswer);
            optionAView.setTag(1);

            optionBView.setText("B " + quizCardInfo.getAnswerItem().getTitle());
            optionBView.setTag(2);
        } else {
            optionAView.setText("A " + quizCardInfo.getAnswerItem().getTitle());
            optionAView.setTag(2);

            optionBView.setText("B " + quizCardInfo.wrongAnswer);
            optionBView.setTag(1);
        }
        optionCView.setTag(3);

        // Removing first keeps a rebind from leaving two pending shows, so only the latest
        // startTime applies.
        ThreadManager.removeRunnable(showRunnable);
        ThreadManager.postDelayed(2, showRunnable, quizCardInfo.startTime);
    }


    private long getDuration() {
        return quizCardInfo != null ? quizCardInfo.duration : 0;
    }

    @Override
    public void bindData(RewardInfo data) {
        if (data instanceof QuizCardInfo) {
            bindQuizCard((QuizCardInfo)data);
        }
    }

    @Override
    public void hide() {
        // The visibility change is skipped when already gone, but the listener is notified on
        // every call, including the calls made from onClick.
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
        // Both runnables are cancelled so that neither can fire after the card has been hidden.
        ThreadManager.removeRunnable(showRunnable);
        ThreadManager.removeRunnable(hideRunnable);
        if (listener != null) {
            listener.onComponentHide(quizCardInfo);
        }
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_rewardvideo_quizcard"), this);
        // The root and each option share this view as click handler. The close button has no
        // Integer tag, so onClick recognises it by id.
        setOnClickListener(this);
        optionAView = findViewById(ResourceUtil.getId("noah_hc_item_0"));
        optionAView.setOnClickListener(this);
        optionBView = findViewById(ResourceUtil.getId("noah_hc_item_1"));
        optionBView.setOnClickListener(this);
        optionCView = findViewById(ResourceUtil.getId("noah_hc_item_2"));
        optionCView.setOnClickListener(this);
        ImageView closeView = findViewById(ResourceUtil.getId("noah_hc_quiz_card_close"));
        closeView.setImageDrawable(ResourceUtil.getDrawable("noah_hc_btn_close"));
        closeView.setOnClickListener(this);
        titleView = findViewById(ResourceUtil.getId("noah_hc_ad_title"));
        subTitleView = findViewById(ResourceUtil.getId("noah_hc_ad_sub_title"));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getTag() instanceof Integer) {
            int tag = (int) v.getTag();
            // The chosen tag is stored before the listener runs, so the listener can read from
            // quizCardInfo which option was picked.
            quizCardInfo.tag = tag;
            // A wrong pick keeps the card open: the button is relabelled as a retry prompt and
            // dimmed, and the user can still choose another option.
            if (tag == 1) {
                TextView textView = (TextView)v;
                textView.setText("再想想");
                textView.setTextColor(ResourceUtil.getColor("noah_white"));
                v.setBackgroundResource(ResourceUtil.getDrawableId("noah_reward_button_half_transparent"));

                if (listener != null) {
                    listener.onComponentClick(v, quizCardInfo);
                }
                StatsReporter.report(AdServiceLocator.getAdContext(), "q_c_c_w", "",  "");
            } else if (tag == 2) {
                if (listener != null) {
                    listener.onComponentClick(v, quizCardInfo);
                }
                hide();
                showToast(Toast.LENGTH_SHORT);
                StatsReporter.report(AdServiceLocator.getAdContext(), "q_c_c_r", "",  "");
            } else if (tag == 3) {
                if (listener != null) {
                    listener.onComponentClick(v, quizCardInfo);
                }
                hide();
                StatsReporter.report(AdServiceLocator.getAdContext(), "q_c_c_p", "",  "");
            }
        }

        // Checked after the tag branch. Clicks on the root view match neither check and only reach
        // the tracking call.
        if (v.getId() == ResourceUtil.getId("noah_hc_quiz_card_close")) {
            hide();
            StatsReporter.report(AdServiceLocator.getAdContext(), "q_c_c_c", "",  "");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        StatsReporter.report(AdServiceLocator.getAdContext(), "q_c_s", "", "");
        ThreadManager.removeRunnable(hideRunnable);
        // Restarting the timer means repeated show calls keep the card up for a full duration from
        // the latest call. With no bound card the delay is 0.
        ThreadManager.postDelayed(2, hideRunnable, getDuration());

        if (listener != null) {
            listener.onComponentShow(quizCardInfo);
        }
    }
}
