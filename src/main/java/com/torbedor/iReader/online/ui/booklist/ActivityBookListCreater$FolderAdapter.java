/*
 * Adapter for the folder list: one row per entry of the activity's classifyNames, each with a
 * title and a create button. Rows are decorated from the activity's createItems, which hold
 * per-row prompt and update state. Calling notifyDataSetChanged after createItems changes redraws
 * the prompt and the update label.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.Iterator;

class ActivityBookListCreater$FolderAdapter extends BaseAdapter {
    final ActivityBookListCreater creater;

    ActivityBookListCreater$FolderAdapter(ActivityBookListCreater activityBookListCreater) {
        this.creater = activityBookListCreater;
    }

    @Override
    public int getCount() {
        // getCount also creates createItems when it is null, so updateItem and the click callbacks
        // that remove and add items find a list once the ListView has asked for the count.
        if (this.creater.createItems == null) {
            this.creater.createItems = new ArrayList<>();
        }
        return this.creater.classifyNames.length;
    }

    @Override
    public Object getItem(int i) {
        // Positions past the end return null; the activity's row click treats a null or empty name
        // as nothing to do.
        if (i >= this.creater.classifyNames.length) {
            return null;
        }
        return this.creater.classifyNames[i];
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Rows are recycled, so every part below is reset on each call: prompt hidden, default
        // label and color, a fresh tag and a fresh listener.
        if (view == null) {
            view = LayoutInflater.from(this.creater).inflate(R.layout.book_list__create_book_list__auto_create_item_view, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.book_list__create_book_list__auto_create_item_title_text)).setText(this.creater.classifyNames[position]);
        TextView textView = (TextView) view.findViewById(R.id.booklist_filter_prompt_create_booklist_folder);
        textView.setVisibility(View.GONE);
        TextView textView2 = (TextView) view.findViewById(R.id.book_list__create_book_list__auto_create_item_create_button);
        textView2.setText(APP.getString(R.string.book_list__general__create_to_book_list));
        textView2.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
        // The tag carries the folder name that FolderClickListener reads back as title and
        // category.
        textView2.setTag(this.creater.classifyNames[position]);
        textView2.setOnClickListener(new ActivityBookListCreater$FolderAdapter$FolderClickListener(this, position));
        if (this.creater.createItems != null) {
            Iterator<ActivityBookListCreater.BookListItem> it = this.creater.createItems.iterator();
            // Only the first item for this position is used; a matching promptPosition shows its
            // text, and a matching updatePosition switches the button to the update label and
            // colour.
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityBookListCreater.BookListItem next = it.next();
                if (next.position == position) {
                    if (next.promptPosition == position) {
                        textView.setVisibility(0);
                        textView.setText(next.promptText);
                    }
                    if (next.updatePosition == position) {
                        textView2.setText(APP.getString(R.string.booklist_create_booklist_update_title));
                        textView2.setTextColor(Color.parseColor("#8BB900"));
                    }
                    break;
                }
            }
        }
        return view;
    }
}
