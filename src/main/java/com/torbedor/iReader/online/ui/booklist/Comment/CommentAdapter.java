/*
 * Shows the comments of a book list in a list view. Pages of parsed items come in through addData,
 * which keeps only CommentItem objects in the adapter's own list. getCount, getItem and getView
 * all read that list rather than the beans given to the superclass. Each row is built in code once
 * and then reused through a holder kept in the view's tag.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.online.ui.booklist.detail.AbsBeanDetail;
import com.torbedor.iReader.online.ui.booklist.detail.BookListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a book list: author, time, text and the number of likes and replies.
 */
public class CommentAdapter extends BookListAdapter {

    /**
     * Backs every row and grows only through addData; getDataList returns this same list, so a
     * caller that changes it changes what the adapter shows.
     */
    private final ArrayList<CommentItem> mComments = new ArrayList<>();
    private final String mBookListName;
    private final String mCanAdd;

    public CommentAdapter(Context context, ArrayList<AbsBeanDetail> beans, String bookListId, String bookListName, String canAdd) {
        super(context, beans, bookListId);
        mBookListName = bookListName;
        mCanAdd = canAdd;
    }

    public ArrayList<CommentItem> getDataList() {
        return mComments;
    }

    @Override
    public void addData(List<?> items) {
        // A null page adds nothing, and any item in a page that is not a CommentItem is skipped.
        if (items == null) {
            return;
        }
        for (Object o : items) {
            if (o instanceof CommentItem) {
                mComments.add((CommentItem) o);
            }
        }
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        // A position outside the list gives null instead of throwing.
        return position >= 0 && position < mComments.size() ? mComments.get(position) : null;
    }

    private static final class Holder {
        TextView user;
        TextView content;
        TextView info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Sizes are dp turned into pixels: with density 2, padding 16 gives 32 px on the left
            // and right and 16 px at the top and bottom.
            float density = mContext.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            holder = new Holder();
            holder.user = new TextView(mContext);
            holder.user.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.user.setTextColor(0xFF666666);
            holder.content = new TextView(mContext);
            holder.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.content.setTextColor(0xFF222222);
            holder.info = new TextView(mContext);
            holder.info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.info.setTextColor(0xFF999999);
            row.addView(holder.user);
            row.addView(holder.content);
            row.addView(holder.info);
            // The holder goes into the tag so that a recycled row reuses its three text views
            // instead of building new ones.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        CommentItem item = mComments.get(position);
        holder.user.setText(item.nickName);
        holder.content.setText(item.content);
        // With likeCount 3 and commentCount 1 the line reads createTime as the server sent it,
        // then "  赞 3  回复 1".
        holder.info.setText(item.createTime + "  赞 " + item.likeCount + "  回复 " + item.commentCount);
        return convertView;
    }
}
