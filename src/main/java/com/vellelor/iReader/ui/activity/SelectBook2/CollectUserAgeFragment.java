/*
 * Shows an age-range picker whose choice is stored on the host CollectUserInfoActivity, which also
 * handles moving between pages. AgeAdapter renders the six AGE_LABELS as selectable rounded cells
 * and tracks a single selected position. A tap on a cell updates that selection, then calls back
 * into the fragment, which enables the confirm button, logs the label and stores the label's
 * 1-based index as the age code. Confirm moves on with whatever age was stored, skip stores "0"
 * and moves on, and back switches the host to page 0. Every control logs an analytics click.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.vellelor.iReader.ui.activity.SelectBook2.view.GridSpacingItemDecoration;
import com.dj.api.component.ui.ConstraintColor;
import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.ui.ShelfDrawables;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class CollectUserAgeFragment extends BaseFragment<AgeSelectPresenter> implements View.OnClickListener {
    /**
     * Order matters: a label's index plus one becomes the stored age code, so "24岁以下" gives "1"
     * and "50岁以上" gives "6". The same strings are the visible cell text.
     */
    private static final List<String> AGE_LABELS = Arrays.asList("24岁以下", "25-29岁", "30-34岁", "35-39岁", "40-49岁", "50岁以上");

    /**
     * Assigned in onAttach only when the host is a CollectUserInfoActivity; the age code and all
     * page navigation go through it.
     */
    private CollectUserInfoActivity activity;
    private ImageView backButton;
    private TextView skipButton;
    private TextView titleView;
    private RecyclerView agesList;
    private TextView confirmButton;
    private AgeAdapter adapter;

    public CollectUserAgeFragment() {
        setPresenter(new AgeSelectPresenter(this));
    }


    /**
     * Every event on this screen shares one event name and differs only in the two label
     * arguments.
     */
    private static void trackAgeClick(String jySdkMsg, String elementGroup) {
        SensorsDataHelper.trackPreferenceClick("click_ageselect_content", jySdkMsg, elementGroup);
    }

    /**
     * The adapter starts at position -1, so until a cell is tapped this branch disables the button
     * and dims it to 35% opacity.
     */
    private void updateConfirmState() {
        if (adapter.getSelectedPosition() < 0) {
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.35f);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1f);
        }
    }

    /**
     * The adapter calls this after updateSelection, so getSelectedPosition already reflects the
     * tapped cell when updateConfirmState reads it.
     */
    private void onAgeItemSelected(TextView view) {
        updateConfirmState();
        // The label text serves as both the analytics group and the lookup key for the code below.
        // For example, "30-34岁" is at index 2 and is stored as "3". A text missing from AGE_LABELS
        // gives indexOf -1 and so "0", the same code that skip stores.
        trackAgeClick("年龄段选择", view.getText().toString());
        // age range code is the 1-based index of the label
        activity.setAge(String.valueOf(AGE_LABELS.indexOf(view.getText().toString()) + 1));
    }

    @SensorsDataInstrumented
    private void onConfirmClick(View v) {
        trackAgeClick("选好了", "选好了");
        activity.goNext();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initView() {
        // One gap value is reused as the spacing for the three-column grid decoration added below.
        int itemGap = Util.dipToPixel2(16);

        titleView.getPaint().setFakeBoldText(true);

        backButton.setOnClickListener(this);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) skipButton.getLayoutParams();
        lp.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(16);
        skipButton.setLayoutParams(lp);
        skipButton.setOnClickListener(this);

        lp = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        lp.topMargin = DeviceInfor.DisplayHeight() * 2 / 9;
        titleView.setLayoutParams(lp);

        adapter = new AgeAdapter(AGE_LABELS);
        agesList.setAdapter(adapter);
        agesList.addItemDecoration(new GridSpacingItemDecoration(3, itemGap, false));
        // The listener is read at click time, so registering it after setAdapter still catches the
        // first tap.
        adapter.setOnAgeSelectListener(this::onAgeItemSelected);

        // Confirm has its own handler instead of a case in onClick's id switch.
        confirmButton.setOnClickListener(this::onConfirmClick);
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
    public boolean needCheckHaveUpdate() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check is made on the passed-in activity, but the field is taken from getActivity();
        // otherwise the field stays unset.
        if (activity instanceof CollectUserInfoActivity) {
            this.activity = (CollectUserInfoActivity) getActivity();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {

        // A rapid repeat tap skips navigation but is still reported to view-click tracking.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back:
                activity.switchPage(0);
                break;

            case cn.jy.ad.sdk.R.id.tv_skip:
                trackAgeClick("跳过", "跳过");
                activity.setAge("0");
                activity.goNext();
                break;
            // Confirm and the list cells have their own listeners, so only ids other than back and
            // skip land here.
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_collect_user_age, container, false);

        backButton = view.findViewById(R.id.iv_back);
        skipButton = view.findViewById(cn.jy.ad.sdk.R.id.tv_skip);
        titleView = view.findViewById(R.id.id_title_tv);
        agesList = view.findViewById(R.id.rv_ages);
        confirmButton = view.findViewById(R.id.id_confirm);

        initView();
        return view;
    }

    @Override
    public void onResume() {
        // Both page fields are set before super.onResume() runs; the entry event is sent after it.
        mPageType = "ageselect";
        mPage = "年龄选择页";
        super.onResume();
        SensorsDataHelper.trackEnterPreferencePage("enter_ageselect_page");
    }

    /**
     * The tapped TextView itself is passed along so the receiver can read its label text.
     */
    public interface AgeSelectListener {
        void onAgeSelected(TextView textView);
    }

    /**
     * The TextView is the whole item view, with no wrapping layout.
     */
    private static class AgeViewHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public AgeViewHolder(TextView itemView) {
            super(itemView);
            label = itemView;
        }
    }

    private static class AgeAdapter extends RecyclerView.Adapter<AgeViewHolder> {

        private AgeSelectListener listener;
        private List<String> ages;
        /**
         * -1 means nothing is selected, and at most one position is held at a time.
         */
        private int selectedPosition = -1;

        public AgeAdapter(List<String> ages) {
            super();
            this.ages = ages;
        }

        /**
         * Builds each cell in code: a Util.dipToPixel2(90) by Util.dipToPixel2(32) box with
         * centered, bold, single-line text ellipsized at the end. A state list background uses the
         * primary color in the selected state and the soft background color otherwise.
         */
        private TextView createItemView(Context parent) {
            ViewGroup.LayoutParams lp;
            int p16 = Util.dipToPixel2(16);

            TextView textView = new TextView(parent);
            lp = new ViewGroup.LayoutParams(Util.dipToPixel2(90), Util.dipToPixel2(32));
            final StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_selected},
                    ShelfDrawables.createRoundDrawable(0, 0, p16, ConstraintColor.Companion.getPrimary().getColor()));
            bg.addState(StateSet.WILD_CARD,
                    ShelfDrawables.createRoundDrawable(0, 0, p16, ConstraintColor.Companion.getBackground().getSoft()));
            textView.setBackgroundDrawable(bg);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.getPaint().setFakeBoldText(true);
            textView.setBackgroundResource(R.drawable.selector_label_radius_16);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLayoutParams(lp);
            // The listener is attached once per created view. The position is read from the view's
            // tag at click time, so a recycled view reports the position it is currently bound to.
            textView.setOnClickListener(v -> onItemClick((TextView) v, v));
            return textView;
        }

        @SensorsDataInstrumented
        private void onItemClick(TextView view, View v) {
            // Selection is updated before the listener fires, so the fragment sees the new
            // position.
            updateSelection(v);
            if (listener != null) {
                listener.onAgeSelected(view);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setOnAgeSelectListener(AgeSelectListener listener) {
            this.listener = listener;
        }

        /**
         * The position comes from the Integer tag set in onBindViewHolder, and a view without one
         * is ignored. For example, tapping position 2 first notifies only 2. Tapping 4 next
         * notifies both 2 and 4, so the rebind clears the old cell and marks the new one. Tapping
         * the selected cell again changes nothing, so there is no deselect.
         */
        public void updateSelection(View v) {
            if (v.getTag() != null && (v.getTag() instanceof Integer)) {
                int position = (int) v.getTag();
                if (selectedPosition < 0) {
                    selectedPosition = position;
                    notifyItemChanged(position);
                } else if (selectedPosition != position) {
                    int lastSelectedPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(lastSelectedPosition);
                    notifyItemChanged(selectedPosition);
                }
            }
        }

        @NonNull
        @Override
        public AgeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AgeViewHolder(createItemView(parent.getContext()));
        }

        @Override
        public int getItemCount() {
            // The count is the size of the list passed to the constructor, which is six for
            // AGE_LABELS.
            return ages.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AgeViewHolder holder, int position) {
            holder.label.setText(ages.get(position));
            // The tag carries the position for updateSelection, and setSelected sets the selected
            // state that the cell's background and the confirm logic depend on.
            holder.label.setTag(position);
            holder.label.setSelected(position == selectedPosition);
        }
    }
}
