/*
 * Static factories that build the header, content and footer views of a common dialog. Each method
 * inflates or creates a fresh view and returns it unattached, leaving the caller to place it in a
 * dialog. INVALID (-1) marks an optional colour or icon argument that should keep the layout's
 * default. One footer variant wraps a GroupButtonUnSelected; the other inflates a one- or
 * two-button bar whose clicks go to an IDefaultFooterListener with a numeric code and the caller's
 * tag.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

public class DefaultView
{
    /**
     * Sentinel for optional colour and icon arguments: a parameter equal to it is skipped and the
     * inflated default stays.
     */
    public static final int INVALID = -1;

    /**
     * Content body: shows hint, or powerStr when hint is empty, and hides the layout's checkbox.
     */
    public static ViewGroup getDefaultContent(String hint, SpannableStringBuilder powerStr)
    {
        ViewGroup contentView;
        Context activity = APP.getCurrActivity();
        // Prefers the current activity so inflation uses the activity's theme; falls back to the
        // application context when no activity is current.
        Context context = activity != null ?  activity : APP.getAppContext();
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alert_delete_base, null);
        Util.applyAlertDialogCenterMargin(contentView);
        TextView textView = (TextView) contentView.findViewById(R.id.delete_source_show);
        // hint wins whenever STR.isEmptyNull reports it has text; powerStr is used only otherwise.
        if (STR.isEmptyNull(hint)){
            textView.setText(powerStr);
        }else {
            textView.setText(hint);
        }
        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.delete_source_checkbox);
        // The shared layout includes a checkbox that this content does not show.
        checkBox.setVisibility(View.GONE);
        return contentView;
    }

    /**
     * Builds a row of group buttons; each colour argument overrides one button's colour unless it
     * equals INVALID.
     */
    public static ViewGroup getDefaultFooter(int groupButtonType, Object[] itemValue, int buttonColorRight, int buttonColorMiddle, int buttonColorLeft, CompoundChangeListener compoundChangeListener)
    {
        GroupButtonUnSelected mBottomGroup = new GroupButtonUnSelected(APP.getAppContext());
        RelativeLayout.LayoutParams lpG = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Fills the width and is centred in a RelativeLayout parent; the params type assumes that
        // kind of parent.
        lpG.addRule(RelativeLayout.CENTER_IN_PARENT);
        mBottomGroup.setLayoutParams(lpG);

        // Base text colour and the left/right backgrounds are applied first, before the optional
        // per-button colours.
        mBottomGroup.setColor(R.color.color_common_text_tertiary);
        mBottomGroup.setBackgroundID(R.drawable.common_buttons_l_selector, R.drawable.common_buttons_r_selector, R.drawable.common_buttons_l_selector);
        if (buttonColorLeft != INVALID)
            mBottomGroup.setColorLeft(buttonColorLeft);
        if (buttonColorRight != INVALID)
            mBottomGroup.setColorRight(buttonColorRight);
        if (buttonColorMiddle != INVALID)
            mBottomGroup.setColorMiddle(buttonColorMiddle);
        mBottomGroup.setItemValue(itemValue);
        mBottomGroup.show(groupButtonType);
        // A null listener leaves the group without a change callback.
        if (compoundChangeListener != null)
            mBottomGroup.setCompoundChangeListener(compoundChangeListener);
        return mBottomGroup;
    }

    /**
     * Returns null when text is null or empty, so callers must handle a dialog without a header.
     */
    public static ViewGroup getDefaultHeader(String text, int gravity, int closeButtonIcon, View.OnClickListener onClickListener)
    {
        if(TextUtils.isEmpty(text)){
            return null;
        }
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.zydialog_view_header, null);
        TextView title = (TextView) view.findViewById(cn.jy.ad.sdk.R.id.tv_title);
        title.setText(text);
        title.setGravity(gravity);
        // The close icon is set only when an icon is given; a listener without an icon is ignored,
        // and an icon without a listener shows without a click handler.
        if (closeButtonIcon != INVALID)
        {
            ImageView close = (ImageView) view.findViewById(R.id.iv_close);
            close.setImageResource(closeButtonIcon);
            if (onClickListener != null) {
                close.setOnClickListener(onClickListener);
            }
        }
        return view;
    }

    /**
     * Two-button footer using the cancel and ok strings, with a null tag.
     */
    public static ViewGroup getDefaultFooter(IDefaultFooterListener l)
    {
        return getDefaultFooter(APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), l, null);
    }

    /**
     * Footer with an optional left button and an always-present right button. Example: an empty
     * leftBtnStr gives a single right button with the single-button background; a non-empty one
     * shows both buttons and the divider.
     */
    public static ViewGroup getDefaultFooter(String leftBtnStr, String rightBtnStr, final IDefaultFooterListener l, final Object tag)
    {
        RelativeLayout footerView = (RelativeLayout) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.zydialog_view_footer, null);
        TextView tvRight = (TextView) footerView.findViewById(R.id.zy_dialog_footer_right);
        TextView tvLeft = (TextView) footerView.findViewById(R.id.zy_dialog_footer_left);
        View divider = footerView.findViewById(R.id.zy_dialog_footer_divider_v);

        boolean hasLeftButton = !STR.isEmptyNull(leftBtnStr);
        if(!hasLeftButton) {
            divider.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
        }else {
            divider.setVisibility(View.VISIBLE);
            tvLeft.setVisibility(View.VISIBLE);

            tvLeft.setText(leftBtnStr);
            if (l != null) {
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Left button reports code 12 with the caller's tag, then passes the click
                        // to the analytics tracker.
                        l.onEvent(12, tag);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        tvRight.setText(rightBtnStr);
        // The right button uses the right-half shape beside a left button and the single shape
        // when alone.
        tvRight.setBackgroundResource(hasLeftButton ? R.drawable.select_zydialog_footer_right : R.drawable.select_zydialog_footer_single);
        if (l != null) {
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Right button reports code 11 with the same tag.
                    l.onEvent(11, tag);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // Inflating with a null root drops the layout's own root params, so width MATCH_PARENT and
        // a height from Util.dipToPixel for 50 are set here, typed for a FrameLayout parent.
        footerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(APP.getAppContext(), 50)));
        return footerView;
    }
}
