/*
 * Shows one row per book entry in a JSON array, each with the book name and a switch showing
 * whether auto-ordering is on for that book. getView binds each row by tagging its switch with the
 * book id. One shared listener reads that tag back when the user toggles the switch, then updates
 * AutoOrderManager and ReadSettingManager and applies pending auto orders.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.read.ui.ReadSettingManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoBuyAdapter extends BaseAdapter {
    private Context	mContext;
    private JSONArray mData;
    
    public AutoBuyAdapter(Context context, JSONArray data) {
        mContext = context;
        mData = data;
    }
    
    /**
     * The row count follows the JSON array's length, so the array passed to the constructor must
     * not be null.
     */
    public int getCount() {
        return mData.length();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView through the ViewHolder stored as its tag, and inflates a new row only
     * when no view is offered for recycling.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.auto_buy_item, null);

            holder.mSwitchButton = (SwitchCompat) convertView.findViewById(R.id.switch_button);
            holder.mTextView = (TextView) convertView.findViewById(R.id.text_id);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        try {
            // If reading this entry throws, the trace is printed and the row is returned without
            // being rebound.
            JSONObject jsonObject = mData.getJSONObject(position);
            holder.mTextView.setText(jsonObject.optString("BookName"));
            // A missing or non-numeric BookId gives 0 from optInt.
            int id = jsonObject.optInt("BookId");
            // a recycled view still carries the previous book's listener and tag
            holder.mSwitchButton.setOnCheckedChangeListener(null);
            holder.mSwitchButton.setChecked(AutoOrderManager.isAutoOrderBook(id));

            // The listener learns which book the switch belongs to only from this tag, so the tag
            // must be set before the listener is attached.
            holder.mSwitchButton.setTag(Integer.valueOf(id));
            holder.mSwitchButton.setOnCheckedChangeListener(mOnCheckedChangeListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }
    
    /**
     * Every row shares this listener. The book id comes from the toggled switch's tag, so the
     * auto-order flag, the reader setting and the pending orders are all updated for that one book
     * before the click is tracked.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int bookId = ((Integer) buttonView.getTag()).intValue();
            AutoOrderManager.setAutoOrder(bookId, isChecked);
            ReadSettingManager.getInstance().setAutoBuyState(bookId, isChecked);
            AutoOrderManager.getInstance().applyPendingAutoOrder();
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    static class ViewHolder {
        SwitchCompat   mSwitchButton;
        TextView    mTextView;
    }
}
