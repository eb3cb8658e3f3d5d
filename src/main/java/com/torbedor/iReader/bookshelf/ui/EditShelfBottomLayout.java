/*
 * Builds, entirely in code, a white bottom bar for shelf editing: two equal-width buttons, move
 * then delete, each an icon above a small label, under a thin divider. Both buttons send clicks
 * through onClick to separately registered move and delete listeners, and each click is also
 * passed to the analytics tracker. Callers drive the labels. setSelectedCount writes the delete
 * label and its enabled flag, setMoveEnabled recolors the move label, and setTextOnly decides
 * whether the count appears in the delete label.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwad.sdk.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class EditShelfBottomLayout extends FrameLayout implements View.OnClickListener {

    /**
     * The outer LinearLayouts are the click targets; the TextViews only carry labels and their
     * enabled flag.
     */
    private LinearLayout deleteView, moveView, buttonContainer;
    private TextView deleteText, moveText;
    private boolean checked;
    /**
     * Last count passed to setSelectedCount, used to format the delete label.
     */
    private int selectedCount;
    private View.OnClickListener deleteClickListener, moveClickListener;
    /**
     * When true, setSelectedCount shows the plain delete text without the count.
     */
    private boolean textOnly = false;

    public EditShelfBottomLayout(@NonNull Context context) {
        // Chains to the three-argument constructor, so initView runs exactly once whichever
        // constructor is used.
        this(context, null);
    }

    public EditShelfBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditShelfBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The divider is added after the button row, so the FrameLayout draws it on top as a 1px
        // full-width line at the top edge.
        addView(buttonContainer);

        View scrollTopLineView = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        scrollTopLineView.setLayoutParams(params);
        scrollTopLineView.setBackgroundColor(0x1A000000);
        addView(scrollTopLineView);

        // The bar sizes itself to full width and the bookshelf_bottom_menu_height dimension.
        setBackgroundColor(APP.getResources().getColor(R.color.white));
        int bottomHeight = (int) APP.getResources().getDimension(com.dj.cihuai.R.dimen.bookshelf_bottom_menu_height);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight));

        // Zero width with weight 1 on both buttons splits the row equally between move and delete.
        LinearLayout.LayoutParams moveParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        moveParams.weight = 1;
        moveView = new LinearLayout(context);
        moveView.setId(com.dj.cihuai.R.id.Id_edit_move_folder);
        moveView.setOrientation(LinearLayout.HORIZONTAL);
        moveView.setGravity(Gravity.CENTER);
        moveView.setLayoutParams(moveParams);
        // Tags 2 (move) and 1 (delete) match the tags BottomRelativeLayout gives its move and
        // delete buttons.
        moveView.setTag(2);
        buttonContainer.addView(moveView);

        LinearLayout moveLinearLayout = new LinearLayout(context);
        moveLinearLayout.setOrientation(LinearLayout.VERTICAL);
        moveLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moveView.addView(moveLinearLayout);

        ImageView imageMove = new ImageView(context);
        imageMove.setId(com.dj.cihuai.R.id.btn_move_icon);
        imageMove.setImageResource(com.dj.cihuai.R.drawable.icon_move_default);
        imageMove.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moveLinearLayout.addView(imageMove);

        moveText = new TextView(context);
        moveText.setId(com.dj.cihuai.R.id.btn_move_btn);
        // The move label has fixed text and starts disabled until setMoveEnabled changes it.
        moveText.setText("移动至");
        moveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        moveText.setTextColor(Color.BLACK);
        moveText.setGravity(Gravity.CENTER);
        moveText.setEnabled(false);
        LinearLayout.LayoutParams moveLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        moveLayoutParams2.topMargin = Util.dipToPixel2(2);
        moveLinearLayout.addView(moveText, moveLayoutParams2);

        //删除
        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        deleteParams.weight = 1;
        deleteView = new LinearLayout(context);
        deleteView.setId(com.dj.cihuai.R.id.delete_view);
        deleteView.setOrientation(LinearLayout.HORIZONTAL);
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setTag(1);
        deleteView.setLayoutParams(deleteParams);
        buttonContainer.addView(deleteView);

        LinearLayout deleteLinearLayout = new LinearLayout(context);
        deleteLinearLayout.setOrientation(LinearLayout.VERTICAL);
        deleteLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        deleteLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        deleteView.addView(deleteLinearLayout);

        ImageView imageDelete = new ImageView(context);
        imageDelete.setId(com.dj.cihuai.R.id.btn_del_select_icon);
        imageDelete.setImageResource(com.dj.cihuai.R.drawable.icon_del_select_default);
        imageDelete.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        deleteLinearLayout.addView(imageDelete);

        // The delete label gets no text here, so it stays empty until setSelectedCount is first
        // called.
        deleteText = new TextView(context);
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        deleteText.setTextColor(0xFFFC5858);
        deleteText.setGravity(Gravity.CENTER);
        deleteText.setEnabled(false);
        LinearLayout.LayoutParams deleteLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        deleteLayoutParams2.topMargin = Util.dipToPixel2(2);
        deleteLinearLayout.addView(deleteText, deleteLayoutParams2);

        // Both containers share this view as listener, and onClick tells them apart by identity.
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    public boolean getChecked() {
        return checked;
    }

    public void setOptionalEnabled(boolean isEnabled) {
    }

    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        // Only the label's enabled flag follows the count. deleteView keeps its click listener, so
        // the delete callback still runs at zero.
        deleteText.setEnabled(!(selectedCount == 0));
        // Zero or textOnly gives the plain mgr_del text; otherwise mgr_del_count is formatted with
        // the count, e.g. 3 fills its placeholder with 3. Changing textOnly later has no effect
        // until the next call here.
        if (selectedCount == 0 || textOnly) {
            deleteText.setTextColor(0xFFFC5858);
            deleteText.setText(APP.getResources().getString(com.dj.cihuai.R.string.mgr_del));
        } else {
            deleteText.setTextColor(0xFFFC5858);
            deleteText.setText(String.format(getResources().getString(com.dj.cihuai.R.string.mgr_del_count), this.selectedCount));
        }
    }

    public void setMoveClickListener(View.OnClickListener moveClickListener) {
        this.moveClickListener = moveClickListener;
    }

    public void hideMoveView() {
        // With move GONE, the weighted delete button takes the full row width.
        moveView.setVisibility(GONE);
    }

    public void setMoveEnabled(boolean enabled) {
        // Only the label changes; moveView stays clickable either way. The color switches between
        // edit_font_color and shelf_edit_bottom_unable_color.
        moveText.setEnabled(enabled);
        moveText.setTextColor(enabled ? APP.getResources().getColor(com.dj.cihuai.R.color.edit_font_color) : APP.getResources().getColor(com.dj.cihuai.R.color.shelf_edit_bottom_unable_color));
    }

    public void setDeleteClickListener(OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click with no matching listener does nothing else but is still tracked below.
        if (v == moveView) {
            if (moveClickListener != null) {
                moveClickListener.onClick(v);
            }
        } else if (v == deleteView) {
            if (deleteClickListener != null) {
                deleteClickListener.onClick(v);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
