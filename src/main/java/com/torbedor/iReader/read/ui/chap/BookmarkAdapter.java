/*
 * Renders bookmark rows for a list. Each row shows the bookmark's summary, its formatted time and
 * its read percentage. The summary goes through core.convertStrFanJian when the read config's
 * mLanguage flag is set. Row views are recycled through a ViewHolder kept in the view tag. A
 * nonzero viewType is used as an ARGB color, and dimmer date and divider colors are derived from
 * it.
 */
package com.torbedor.iReader.read.ui.chap;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.Date;
import java.util.List;

public class BookmarkAdapter extends ChapterBaseAdapter {

    public BookmarkAdapter(List data, int textColor) {
        super(data, textColor);
    }

    @SuppressLint({"DefaultLocale", "InflateParams"})
    @Override
    public View getView(int i, View linearLayout, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == linearLayout) {
            linearLayout = inflater.inflate(R.layout.pop_read_mark_item, null);
            TextView content = (TextView) linearLayout.findViewById(R.id.item_content_id);
            TextView date = (TextView) linearLayout.findViewById(R.id.item_content_date_id);
            TextView percent = (TextView) linearLayout.findViewById(R.id.item_content_p_id);
            ImageView div = (ImageView) linearLayout.findViewById(R.id.item_div);
            holder = new ViewHolder();
            holder.summary = content;
            holder.date = date;
            holder.percent = percent;
            holder.divider = div;
        } else {
            holder = (ViewHolder) linearLayout.getTag();
        }

        BookMark mark = (BookMark) getItem(i);
        // A null item leaves the recycled row showing the summary, date and percent it last held.
        if (null != mark) {
            // Util.mDate is one shared Date reused for formatting, so it is reset from mark.mDate
            // on every bind instead of a new Date being made per row.
            Date d = Util.mDate;
            d.setTime(mark.mDate);
            String dateString = Util.mDateFormatter.format(d);
            String summary = mark.mSummary;
            if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                summary = core.convertStrFanJian(summary, 1);
            }
            holder.summary.setText(summary);
            holder.date.setText(dateString);
            // mPercent is a fraction: 0.1234 becomes "12.34%", where %% emits the literal percent
            // sign.
            holder.percent.setText(String.format("%.2f%%", mark.mPercent * 100.0f));
        }

        if (viewType != 0) {
            // This splits the color into its alpha byte and its RGB. For 0xFF333333, temp is 255
            // and dataParse is 0x7F333333 (half alpha, 127 after truncation). The divider gets
            // alpha (int)(0.1 * 255) = 25, which gives 0x19333333.
            int temp = (viewType >>> 24);
            int time = (int) (temp * 0.5f) << 24;
            int dataParse = ((time) + (viewType & 0xffffff));
            //分割线的颜色的透明值为10%的主题前景色透明值
            holder.divider.setBackgroundColor(((int) (0.1f * temp) << 24) + (viewType & 0xffffff));

            holder.summary.setTextColor(viewType);
            holder.date.setTextColor(dataParse);
            holder.percent.setTextColor(dataParse);
        }
        // The tag is written on every call, so the holder stays attached however the view was
        // obtained.
        linearLayout.setTag(holder);
        return linearLayout;

    }

    class ViewHolder {
        TextView summary;
        TextView date;
        TextView percent;
        ImageView divider;
    }
}
