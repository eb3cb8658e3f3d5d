/*
 * Vertical option picker: a bold centred title above a list of single-line rows, each with a check
 * icon on its right. setItems builds one row per TTSSelectBean, stores that row's text and icon
 * views back into the bean, and tags the row with its index. A row click reaches onClick, which
 * passes the tag to selectItem. selectItem restyles the old and new rows using selectedIndex and
 * notifies the ItemSelectListener. updateSelectedLabel marks a row without notifying anyone, to
 * show an existing choice.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.read.TtsNew.bean.TTSSelectBean;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class TTSSelectView extends LinearLayout implements View.OnClickListener {
    private LinearLayout listLayout;
    private TextView titleView;
    /**
     * Used by setItems to build rows; clear() sets it to null.
     */
    private Context context;
    /**
     * The list passed to setItems; after that call, each bean's textView and imageView point at
     * its own row.
     */
    private ArrayList<TTSSelectBean> items;
    //选中的下标:用来复原
    private int selectedIndex = -1;
    private ItemSelectListener itemListener;

    public TTSSelectView(Context context) {
        this(context, null);
    }

    public TTSSelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTSSelectView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        int padding = Util.dipToPixel(context, 10);

        // Asks for full width and a height that follows the title and rows.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        this.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.color_333333));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = Util.dipToPixel2(15);
        params.bottomMargin = Util.dipToPixel2(15);
        addView(titleView, params);

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams listParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // padding is 10 dp, so the list has 10 dp below it and 20 dp on each side.
        listParams.bottomMargin = padding;
        listParams.leftMargin = Util.dipToPixel2(20);
        listParams.rightMargin = Util.dipToPixel2(20);
        listLayout.setLayoutParams(listParams);
        addView(listLayout);
    }

    public void setItemListener(ItemSelectListener l) {
        this.itemListener = l;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * After this, selectItem returns early because items is null.
     */
    public void clear() {
        context = null;
        items = null;
    }

    /**
     * Styles the row at index as selected without clearing any other row and without calling the
     * listener. setItems must have run and index must be inside the list. If the title contains
     * 当前语速, the row text is appended after a space, e.g. title 当前语速 with row 1.0x becomes 当前语速
     * 1.0x; each call appends again.
     */
    public void updateSelectedLabel(int index) {
        if (index < 0) {
            return;
        }
        this.selectedIndex = index;
        items.get(index).imageView.setVisibility(VISIBLE);
        items.get(index).textView.setTypeface(Typeface.DEFAULT_BOLD);
        items.get(index).textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        boolean contains = titleView.getText().toString().contains("当前语速");
        if (contains) {
            titleView.setText(titleView.getText().toString() + " " + items.get(index).textView.getText().toString());
        }
    }

    /**
     * Accepts -1 to size-1. The previously selected row goes back to 15 dp normal text with its
     * icon hidden. The new row then gets bold 18 dp text and a visible icon, becomes selectedIndex
     * and is reported to the listener. With -1 only the old row is reset: selectedIndex keeps its
     * value and no callback fires.
     */
    public void selectItem(int index) {
        if (items == null || index < -1 || index >= items.size()) {
            return;
        }
        if (selectedIndex > -1) {
            if (items.get(selectedIndex).textView == null) {
                return;
            }
            items.get(selectedIndex).textView.setTypeface(null);
            items.get(selectedIndex).textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            items.get(selectedIndex).imageView.setVisibility(GONE);
        }
        if (index >= 0) {
            if (items.get(index).textView == null) {
                return;
            }
            items.get(index).textView.setTypeface(Typeface.DEFAULT_BOLD);
            items.get(index).imageView.setVisibility(VISIBLE);
            items.get(index).textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

            selectedIndex = index;

            if (itemListener != null) {
                itemListener.onItemSelected(index, items.get(index));
            }
        }
    }

    public void setItems(ArrayList<TTSSelectBean> items, String title) {
        // Row height comes from the tts_list_item_height dimension.
        int height = getResources().getDimensionPixelSize(R.dimen.tts_list_item_height);

        titleView.setText(title);
        // Rows are appended to listLayout, which this method does not empty, and the tag i later
        // maps a click back to items.get(i).
        for (int i = 0; i < items.size(); i++) {
            RelativeLayout itemView = createItemView(context, items.get(i).content, height);
            itemView.setTag(i);
            itemView.setOnClickListener(this);

            // Keeps the row's views in the bean so selection changes can restyle them directly,
            // without searching the list.
            items.get(i).textView = itemView.findViewById(R.id.id_tts_control_tv);
            items.get(i).imageView = itemView.findViewById(R.id.id_tts_control_iv);

            listLayout.addView(itemView);
        }
        this.items = items;
    }

    /**
     * The text view's fixed height sets the row height; the check icon starts hidden and sits
     * right-aligned and vertically centred.
     */
    private RelativeLayout createItemView(Context context, String text, int height) {
        RelativeLayout rl = new RelativeLayout(context);

        TextView tvMain = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        tvMain.setLayoutParams(tvParams);

        tvMain.setId(R.id.id_tts_control_tv);
        tvMain.setGravity(Gravity.CENTER);
        tvMain.setText(text);
        tvMain.setTextColor(getResources().getColor(R.color.color_333333));
        tvMain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tvMain.setMaxLines(1);
        tvMain.setEllipsize(TextUtils.TruncateAt.END);
        rl.addView(tvMain);

        ImageView ivReturn = new ImageView(context);
        ivReturn.setVisibility(GONE);
        ivReturn.setId(R.id.id_tts_control_iv);
        ivReturn.setImageResource(R.drawable.ic_tts_selected);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        rl.addView(ivReturn, rlParams);
        return rl;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Only rows carry an Integer tag; a click on any other view reaches just the analytics
        // call.
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            selectItem((int) tag);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called from selectItem with the chosen index and its bean.
     */
    public interface ItemSelectListener {
        void onItemSelected(int position, TTSSelectBean selectBean);
    }

}
