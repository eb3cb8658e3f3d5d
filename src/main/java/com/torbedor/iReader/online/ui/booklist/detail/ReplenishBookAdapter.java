/*
 * Fills the rows of a list of supplemented books on a book-list detail page: book name, "/
 * author", like count and the contributor's nickname. Storage and counting come from
 * BookListAdapter, and every row is cast to BeanReplenishBook. Each bound row gets two click
 * listeners: one opens the comment screen for that entry, the other opens the book page through
 * BookDetailNavigator and logs a "bookView" event.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ReplenishBookAdapter extends BookListAdapter {

    /**
     * Computed once when the class loads, from the application context, and added to the author
     * text width when the name width is limited.
     */
    private static int ITEM_PADDING_PX = Util.dipToPixel2(APP.getAppContext(), 20);
    /**
     * Read once in the constructor, so a later change in display width is not picked up by an
     * existing adapter.
     */
    private int screenWidth;
    /**
     * Passed unchanged, together with commentPosition, to the replenish-comment screen on each
     * comment click.
     */
    private String commentSource;
    private String commentPosition;

    public ReplenishBookAdapter(Context context, ArrayList<AbsBeanDetail> beans, String bklist, String commentSource, String commentPosition) {
        super(context, beans, bklist);
        this.commentSource = commentSource;
        this.commentPosition = commentPosition;
        screenWidth = DeviceInfor.DisplayWidth();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Holder pattern: a new row inflates the layout and caches its six views in the tag, and a
        // recycled row reads them back, so the cast below relies on every convertView coming from
        // this method.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.booklist_detail_replenish_item, null);
            viewHolder.bookNameView = convertView.findViewById(R.id.replenish_book_tv);
            viewHolder.authorView = convertView.findViewById(R.id.replenish_author_tv);
            viewHolder.accountView = convertView.findViewById(R.id.account_tv);
            viewHolder.commentView = convertView.findViewById(R.id.read_comment_tv);
            viewHolder.bookLayout = convertView.findViewById(R.id.replenish_book_ll);
            viewHolder.likeCountView = convertView.findViewById(R.id.like_number_comment_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every entry in mDetailList must be a BeanReplenishBook, or this cast throws
        // ClassCastException.
        BeanReplenishBook book = (BeanReplenishBook) mDetailList.get(position);
        // A null entry returns the view without rebinding text or listeners.
        if (book == null) {
            return convertView;
        }

        viewHolder.bookNameView.setText(book.mBookName);
        viewHolder.likeCountView.setText(APP.getString(R.string.booklist_detail_replenish_dolike) + book.mLikeNumber);
        viewHolder.authorView.setText("/ " + book.mAuthor);
        // Worked example: on a 1080 px screen, an author text measuring 200 px plus a padding of
        // 60 px gives the book name a maximum width of 1080 - 260 = 820 px.
        float textWidth = viewHolder.authorView.getPaint().measureText(viewHolder.authorView.getText().toString()) + ITEM_PADDING_PX;
        // 限制书名最大宽度，为作者名留出空间
        viewHolder.bookNameView.setMaxWidth((int) (screenWidth - textWidth));
        // 设置用户昵称
        viewHolder.accountView.setText(APP.getString(R.string.booklist_detail_from) + book.mNickName);

        // Listeners are replaced on every bind, so each captures the book of the current position,
        // not the one the recycled row showed before.
        viewHolder.commentView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Activity activity = APP.getCurrActivity();
                com.torbedor.iReader.Entrance.EntranceBookListAdd.startReplenishComment(activity, mBookListId, book.mCommentId, commentSource, commentPosition, 4357);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewHolder.bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ArrayMap<String, String> values = new ArrayMap<>();
                values.put("ismine", "0");
                values.put("bklist", mBookListId);
                // Only the prefixes "ISBN:" and "isbn:" are matched, anywhere in the id; any other
                // casing takes the bid path. The event map records the id under "ISBN" or "bid" to
                // match the page opened.
                if (book.mBookId.contains("ISBN:") || book.mBookId.contains("isbn:")) {
                    BookDetailNavigator.openIsbnBookPage0(book.mBookId);
                    values.put("ISBN", book.mBookId);
                } else {
                    BookDetailNavigator.openBookDetail0(book.mBookId);
                    values.put("bid", book.mBookId);
                }
                BEvent.event("bookView", values);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        private TextView bookNameView;
        private TextView likeCountView;
        private TextView commentView;
        private TextView authorView;
        private TextView accountView;
        private RelativeLayout bookLayout;
    }
}
