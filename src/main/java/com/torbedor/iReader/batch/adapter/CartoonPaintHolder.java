/*
 * Builds one cartoon-paint row in code and binds a CartoonPaint to it. The constructor places a
 * tick box, a one-line title, an empty status strip and a right-aligned status label inside a
 * RelativeLayout. It then appends that container and a thin divider to the holder's LinearLayout.
 * bind sets the tick state, the title and the status text. It also installs listeners that write
 * the new check status back into the paint and broadcast action_cartoon_check, so other code can
 * react to the changed selection.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

class CartoonPaintHolder extends BaseDownloadHolder<CartoonPaint> {

    private TextView       titleView;
    private TextView       statusView;
    private ThreeStateCheckBox checkBox;
    private Context        context;

    CartoonPaintHolder(LinearLayout delegate, Context context) {
        super(delegate, context);
        this.context = context;
        // The row container gets 10dp of padding above and below; everything except the divider
        // lives inside it.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        relativeLayout.setPadding(0, Util.dipToPixel(context, 10), 0, Util.dipToPixel(context, 10));

        //选择控件
        checkBox = new ThreeStateCheckBox(context);
        // Ids are set on the tick box and the title because the RIGHT_OF and BELOW rules below
        // locate siblings by id; without them those rules cannot position anything.
        checkBox.setId(R.id.id_download_iv_select);
        // The -1 passed to addRule is the value of RelativeLayout.TRUE, so these calls switch the
        // left-align and vertical-centre rules on; 35dp width plus the 10dp right margin equals
        // the 45dp CHECK_OFFSET in DownloadItemHolder.
        checkBox.setLayoutParams(
                new RelativeLayout.LayoutParams(Util.dipToPixel(context, 35), Util.dipToPixel(context, 30)));
        ((RelativeLayout.LayoutParams) checkBox.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        ((RelativeLayout.LayoutParams) checkBox.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, -1);
        ((RelativeLayout.LayoutParams) checkBox.getLayoutParams()).rightMargin = Util.dipToPixel(context, 10);
        relativeLayout.addView(checkBox);

        titleView = new TextView(context);
        titleView.setId(R.id.id_download_tv_audio);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The title is kept to one line no wider than the dimension resource, and longer names are
        // cut with an ellipsis at the end.
        titleView.setMaxWidth(context.getResources().getDimensionPixelOffset(R.dimen.download_title_max_width));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.color_222222));
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).rightMargin = Util.dipToPixel(context, 5);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, checkBox.getId());
        relativeLayout.addView(titleView);
        LinearLayout linearLayout;
        // 状态
        linearLayout = new LinearLayout(context);
        // The status strip sits below the title and right of the tick box, 75dp wide; no children
        // are added to it here.
        linearLayout.setId(R.id.id_download_ll_status);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(Util.dipToPixel(context, 75),
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) linearLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, titleView.getId());
        ((RelativeLayout.LayoutParams) linearLayout.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, checkBox.getId());
        relativeLayout.addView(linearLayout);

        statusView = new TextView(context);
        statusView.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // This text, colour and visibility are only initial values; bind sets the visibility for
        // every paint and replaces the text and colour when the label is shown.
        statusView.setText(context.getString(R.string.selections_need_to_buy));
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextColor(PluginRely.getColor(R.color.theme_red_font_color));
        ((RelativeLayout.LayoutParams) statusView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) statusView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams) statusView.getLayoutParams()).rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_12);
        relativeLayout.addView(statusView);

        delegate.addView(relativeLayout);

        // The divider height is capped at 2 pixels: if 1dp converts to 3 pixels the line is 2
        // pixels thick, and if it converts to 1 pixel it stays 1.
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.min(2, Util.dipToPixel(context, 1))));
        divider.setBackgroundColor(Color.parseColor("#eeeeee"));
        delegate.addView(divider);
    }

    @Override
    void bind(BaseDownloadHolder data, CartoonPaint paint) {
        // The tick state comes from the paint, so a recycled row shows this paint's selection
        // rather than that of the previous item.
        checkBox.setCheckStatus(paint.getCheckedStatus());
        String name = paint.mPaintName;
        titleView.setText(name);
        // Down load status
        if (!isAccessible(paint)) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
            statusView.setText(context.getString(R.string.selections_need_to_buy));
        } else if (paint.isDownloaded()) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setTextColor(Color.parseColor("#8FC2EF"));
            statusView.setText(context.getString(R.string.download_text_downloaded));
        } else {
            statusView.setVisibility(View.GONE);
        }
        // The pressed highlight is only set while the tick box is enabled; for a disabled box the
        // row background is cleared.
        if (!checkBox.isDisabled()) {
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
            itemView.setBackgroundDrawable(stateDrawable);
        } else {
            itemView.setBackgroundDrawable(null);
        }
        // Both listeners are created anew on each bind and capture this call's paint;
        // setOnClickListener replaces the earlier click listener, so clicks on a recycled row
        // update the paint now bound.
        checkBox.setOnCheckedChangeListener(new ThreeStateCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isCheck) {
                // A ticked box stores 1 in the paint, an unticked one 0.
                paint.mCheckStatus = isCheck ? 1 : 0;
                ActionManager.sendBroadcast(new Intent("action_cartoon_check"));
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // On a disabled row the click is only tracked; neither the paint nor the tick box
                // changes.
                if (checkBox.isDisabled()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The new status is derived from the box before toggle(): 1 becomes 0 and any
                // other value becomes 1, so an unticked box at 0 stores 1 in the paint and
                // toggle() then updates the box.
                paint.mCheckStatus = checkBox.getCheckStatus() == 1 ? 0 : 1;
                checkBox.toggle();
                ActionManager.sendBroadcast(new Intent("action_cartoon_check"));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Either flag is enough: a free paint or a bought one counts as accessible.
     */
    @Override
    boolean isAccessible(CartoonPaint work) {
        return work.isFree || work.isBuy;
    }
}
