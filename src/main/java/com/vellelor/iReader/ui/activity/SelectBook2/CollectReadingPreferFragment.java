/*
 * Shows the reading-preference screen and turns each tap into a numeric preference code for
 * ReadingPreferPresenter. onCreateView looks up the views and then calls initView, which offsets
 * the skip button below the status bar, places the title at two ninths of the display height and
 * routes every click to this fragment. onClick sends an analytics event and passes the presenter a
 * code: -1, 1, 2 or 0. onResume sets the page name and type, then reports entry to the page.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReader.ui.activity.SelectBook2.view.CollectInfoGenderCard;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class CollectReadingPreferFragment extends BaseFragment<ReadingPreferPresenter> implements View.OnClickListener {

    private TextView skipButton;
    private TextView titleView;
    private CollectInfoGenderCard maleCard;
    private CollectInfoGenderCard femaleCard;
    private TextView collectBothButton;
    private ImageView nextButton;

    /**
     * The presenter is set at construction with this fragment as its view, so mPresenter exists
     * before any click reaches onClick.
     */
    public CollectReadingPreferFragment() {
        setPresenter(new ReadingPreferPresenter(this));
    }

    private void initView() {
        titleView.getPaint().setFakeBoldText(true);
        ConstraintLayout.LayoutParams itemViewLP = (ConstraintLayout.LayoutParams) skipButton.getLayoutParams();
        // The offset is the status bar height plus Util.dipToPixel2(16), which keeps the skip
        // button clear of the status bar.
        itemViewLP.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(16);
        skipButton.setLayoutParams(itemViewLP);

        itemViewLP = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        // Multiplying before dividing matters in integer arithmetic: 2 / 9 alone is 0, while a
        // 1800-pixel display gives 1800 * 2 / 9 = 400.
        itemViewLP.topMargin = DeviceInfor.DisplayHeight() * 2 / 9;
        titleView.setLayoutParams(itemViewLP);

        // All five views share this listener, and onClick tells them apart by view id.
        skipButton.setOnClickListener(this);
        maleCard.setOnClickListener(this);
        femaleCard.setOnClickListener(this);
        collectBothButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }


    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A rapid repeat tap is dropped without calling the presenter, but it is still reported to
        // view-click tracking before the early return.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // preference codes: -1 skip, 1 male, 2 female, 0 both
        switch (v.getId()) {
            case cn.jy.ad.sdk.R.id.tv_skip:
                SensorsDataHelper.trackPreferenceClick("click_preferenceselect_content", "跳过", "跳过");
                mPresenter.onPreferenceSelected(-1);
                break;

            case R.id.card_male:
                SensorsDataHelper.trackPreferenceClick("click_preferenceselect_content", "男生小说", "男生小说");
                mPresenter.onPreferenceSelected(1);
                break;

            case R.id.card_female:
                SensorsDataHelper.trackPreferenceClick("click_preferenceselect_content", "女生小说", "女生小说");
                mPresenter.onPreferenceSelected(2);
                break;

            // The "both" button and the next arrow fall through to the same case, so each sends
            // code 0.
            case R.id.tv_collect_both:
            case R.id.iv_next:
                SensorsDataHelper.trackPreferenceClick("click_preferenceselect_content", "我都爱看", "我都爱看");
                mPresenter.onPreferenceSelected(0);
                break;
        }

        // Ids that match no case reach this point without any presenter call.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base implementation runs first and its returned view is ignored; this fragment's own
        // layout is inflated unattached, because the fragment framework adds the returned view
        // itself.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_collect_user_info, container, false);

        skipButton = view.findViewById(cn.jy.ad.sdk.R.id.tv_skip);
        titleView = view.findViewById(R.id.id_title_tv);
        maleCard = view.findViewById(R.id.card_male);
        femaleCard = view.findViewById(R.id.card_female);
        collectBothButton = view.findViewById(R.id.tv_collect_both);
        nextButton = view.findViewById(R.id.iv_next);

        // initView dereferences every field looked up above, so it must run after those
        // findViewById calls.
        initView();
        return view;
    }

    @Override
    public void onResume() {
        // The page name and type are assigned before super.onResume() runs, so they are already
        // set during the base resume; the entry event is sent afterwards.
        mPage = "偏好选择页";
        mPageType = "preferenceselect";
        super.onResume();
        SensorsDataHelper.trackEnterPreferencePage("enter_preferenceselect_page");
    }
}
