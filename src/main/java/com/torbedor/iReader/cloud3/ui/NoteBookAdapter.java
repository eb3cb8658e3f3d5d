/*
 * Backs a list view of cloud note books, showing each book's name, last update date, total note
 * count and a cover. The cover is taken from the bitmap cache or else downloaded into the covers
 * directory. Books are appended with addBooks and merged in by update, which removes a book once
 * its total note count is zero or less. getView builds a holder once per recycled row, and
 * bindView refills it on every call. Clicks on the row background go to the registered
 * OnBookClickListener, and editMode only takes effect on rows bound after it is toggled.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.DrawableCover;

import java.util.ArrayList;

/**
 * 云笔记适配器
 *
 */
public class NoteBookAdapter extends BaseAdapter
{
    /**
     * Used to inflate rows and to load drawable bitmaps through VolleyLoader.
     */
    private Context context;
    /**
     * Stays null until the first addBooks call; getCount and getItem treat null as an empty list.
     */
    private ArrayList<NoteBook> books;
    /**
     * May be null, in which case a row click only reaches the analytics tracker.
     */
    private OnBookClickListener listener;
    private boolean editMode;

    public interface OnBookClickListener
    {
        void onBookClick(NoteBook book);
    }

    public void setOnBookClickListener(OnBookClickListener l)
    {
        listener = l;
    }

    public NoteBookAdapter(Context context)
    {
        this.context = context;
        editMode = false;
    }

    /**
     * Creates the backing list before the null check, so even addBooks(null) leaves an empty list
     * rather than null. Inserting at getCount() appends the new books after the existing ones, in
     * order. No change notification is sent here.
     */
    public void addBooks(ArrayList<NoteBook> list)
    {
        if (books == null)
        {
            books = new ArrayList<NoteBook>();
        }

        if (list == null)
        {
            return;
        }

        books.addAll(getCount(), list);
    }

    /**
     * Flips the flag and returns its new value, e.g. false becomes true, which hides the count
     * view on rows bound afterwards.
     */
    public boolean toggleEditMode()
    {
        return editMode = !editMode;
    }

    @Override
    public int getCount()
    {
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Once the list exists, an index outside it makes ArrayList.get throw.
        return books == null ? null : books.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids shift when a book is removed.
        return i;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        ViewHolder holder;
        final NoteBook book = (NoteBook) getItem(position);
        // A new row looks up its child views once and gets a DrawableCover holding the channel
        // placeholder bitmap. bindView only loads covers into a DrawableCover, so without this the
        // row would never show one.
        if (convertView == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.cloud_note_book_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.cloudNoteName);
            holder.timeView = (TextView) view.findViewById(R.id.cloudNoteBookTime);
            holder.numView = (TextView) view.findViewById(R.id.cloudNoteBookNum);
            holder.coverView = (ImageView) view.findViewById(R.id.cloudNoteBookCover);
            holder.bgLayout = (RelativeLayout) view.findViewById(R.id.lineBg);
            Bitmap defalutBitmap = VolleyLoader.getInstance().get(context, R.drawable.booklist_channel_cover);
            DrawableCover dc = new DrawableCover(context, null, defalutBitmap, null, -1);
            holder.coverView.setImageDrawable(dc);
            view.setBackgroundResource(R.drawable.bg_water_wave_rectangle);
        } else
        {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        view.setTag(holder);
        bindView(holder, book);
        return view;
    }

    private void bindView(final ViewHolder holder, final NoteBook book)
    {
        // The shown count is the sum of two counters, e.g. 3 notes plus 2 scale notes shows 5.
        holder.numView.setText(String.valueOf(book.mNotenums + book.mScaleNotenums));
        holder.nameView.setText(PATH.getBookNameNoQuotation(book.mBookName));
        // DateFormat.format returns a CharSequence, cast here to String, in year-month-day form.
        String lastTime = (String) DateFormat.format("yyyy-MM-dd", book.mLastUpdateTime);
        holder.timeView.setText(lastTime);
        holder.numView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        String id = book.mUnique;
        // Kept on the holder so the async callbacks below can compare the cache key with the path
        // the row shows now. When a recycled row is rebound to another book, a late result for the
        // old book is ignored.
        holder.coverPath = PATH.getCoverDir() + book.mBookName + ".jpg";
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(holder.coverPath);// 缓里存在显示封面
        Drawable d = holder.coverView.getDrawable();
        if (d != null && d instanceof DrawableCover)
        {
            final DrawableCover cover = (DrawableCover) d;
            // When the cached bitmap is not usable, the cover restarts its animation and a network
            // load is started.
            if (BM.isRecycle(bitmap))// 不存在缓网络加载
            {
                cover.resetAnim(holder.coverView);
                String url = "";
                // A download URL is built only for a non-empty, numeric id other than "0";
                // otherwise the loader gets an empty URL and just the cache path.
                if (!STR.isEmpty(id) && !id.equals("0") && STR.isNumber(id))
                {
                    url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + id);
                }

                VolleyLoader.getInstance().get(url, holder.coverPath, new ImageListener()
                {
                    @Override
                    public void onErrorResponse(ErrorVolley error)
                    {
                        // The fallback cover is applied only if the error belongs to this row's
                        // current cover path.
                        if (error != null && error.mCacheKey.equals(holder.coverPath))
                        {
                            Bitmap defalutBitmap = VolleyLoader.getInstance().get(context, R.drawable.book_cover_default);
                            cover.resetDefaultBitmap(defalutBitmap);
                            cover.invalidateSelf();
                        }
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate)
                    {
                        if (BM.isRecycle(response.mBitmap) == false && response.mCacheKey.equals(holder.coverPath))
                        {
                            cover.setCoverAnim(response.mBitmap, holder.coverView);
                            cover.invalidateSelf();
                        }
                    }
                });
            } else
            {
                cover.setCover(bitmap);
                cover.invalidateSelf();
            }
        }
        // A new listener is set on every bind so the click reports the book now bound, not the one
        // first shown in this recycled row.
        holder.bgLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onBookClick(book);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Clears mEdit on every book and redraws the list; it does not change editMode.
     */
    public void resetEditState()
    {
        final int size = getCount();
        for (int i = 0; i < size; ++i)
        {
            books.get(i).mEdit = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views and the cover path last requested for the row.
     */
    class ViewHolder
    {
        TextView nameView;
        TextView timeView;
        TextView numView;
        ImageView coverView;
        RelativeLayout bgLayout;
        String coverPath;
        NoteBook book;
    }

    /**
     * Removes by index through the int overload of ArrayList.remove.
     */
    private void removeBook(int id)
    {
        if (books != null)
        {
            books.remove(id);
        }
    }

    /**
     * Finds the first book whose mUnique equals the given one and copies its four counters. A null
     * book or null mUnique matches nothing. The loop stops after the first match, and no change
     * notification is sent.
     */
    public void update(NoteBook book)
    {
        int size = getCount();
        for (int i = 0; i < size; i++)
        {
            NoteBook book1 = (NoteBook) getItem(i);
            if (book != null && book.mUnique != null && book.mUnique.equals(book1.mUnique))
            {
                book1.mNotenums = book.mNotenums;
                book1.mMarknums = book.mMarknums;
                book1.mScaleNotenums = book.mScaleNotenums;
                book1.mTotalNoteNum = book.mTotalNoteNum;
                // A total of zero or less removes the book, e.g. after its last note is deleted.
                if (book1.mTotalNoteNum <= 0)
                {
                    removeBook(i);
                }
                return;
            }
        }
    }

}
