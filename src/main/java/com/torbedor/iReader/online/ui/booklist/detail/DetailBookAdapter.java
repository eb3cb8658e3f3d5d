/*
 * Shows each entry of a book list as a row built in code: a cover on the left, then name, author
 * and, for BeanDetailBook entries only, the list owner's recommendation. getView builds the row
 * once, caches its views in a Holder in the row's tag, and rebinds them when the row is recycled.
 * A tap opens the book's page, or the ISBN page for ISBN books, except in edit mode, where taps do
 * nothing.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import java.util.ArrayList;

/**
 * The books of a book list: cover, name, author and the list owner's words on it; a tap opens the
 * book's page.
 */
public class DetailBookAdapter extends BookListAdapter {

    private final CoverFragmentManager mCoverFragmentManager;
    /**
     * When true, row taps are ignored; the edit page passes true.
     */
    private final boolean mEditMode;
    private int mListType;

    /**
     * @param editMode 编辑书单时（可取消选中）
     */
    public DetailBookAdapter(CoverFragmentManager manager, ArrayList<AbsBeanDetail> beans, Activity activity, boolean editMode, String bookListId) {
        super(activity, beans, bookListId);
        mCoverFragmentManager = manager;
        mEditMode = editMode;
    }

    public void setListType(int type) {
        mListType = type;
    }

    public void addItems(ArrayList<? extends AbsBeanDetail> items) {
        // Appends without calling notifyDataSetChanged, so the caller must refresh the list
        // afterwards.
        if (items != null) {
            mDetailList.addAll(items);
        }
    }

    private static final class Holder {
        ImageView cover;
        TextView name;
        TextView author;
        TextView desc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Sizes are in dp and multiplied by density; at density 2 the 16dp padding is 32px on
            // the sides and 16px at the top and bottom.
            float density = mContext.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int padding = (int) (16 * density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            holder = new Holder();
            holder.cover = new ImageView(mContext);
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cover box is 60 by 80 dp, a 3:4 ratio, and CENTER_CROP fills it without
            // distortion.
            LinearLayout.LayoutParams coverLp = new LinearLayout.LayoutParams((int) (60 * density), (int) (80 * density));
            coverLp.rightMargin = (int) (12 * density);
            row.addView(holder.cover, coverLp);
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_VERTICAL);
            holder.name = new TextView(mContext);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.name.setTextColor(0xFF222222);
            holder.name.setSingleLine(true);
            holder.author = new TextView(mContext);
            holder.author.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.author.setTextColor(0xFF999999);
            holder.desc = new TextView(mContext);
            holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.desc.setTextColor(0xFF666666);
            holder.desc.setMaxLines(2);
            holder.desc.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(holder.name);
            texts.addView(holder.author);
            texts.addView(holder.desc);
            // Width 0 with weight 1 lets the text column take all the width the cover leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            row.setTag(holder);
            convertView = row;
        } else {
            // A recycled row already carries its Holder, so only the texts and cover are rebound.
            holder = (Holder) convertView.getTag();
        }
        final AbsBeanDetail bean = mDetailList.get(position);
        holder.name.setText(bean.mBookName);
        holder.author.setText(bean.mAuthor);
        // Only BeanDetailBook entries have a recommendation; for other entries, or an empty text,
        // the line is hidden so it takes no space.
        String desc = bean instanceof BeanDetailBook ? ((BeanDetailBook) bean).mDescription : null;
        holder.desc.setText(desc);
        holder.desc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        // Clearing first keeps a recycled row from showing the previous book's cover while the new
        // one loads, or when there is no URL.
        holder.cover.setImageDrawable(null);
        if (!TextUtils.isEmpty(bean.mBookCoverUrl)) {
            PluginRely.loadImage(holder.cover, bean.mBookCoverUrl, 0, 0, Bitmap.Config.RGB_565);
        }
        // The listener is set again on every bind so that it captures this position's bean rather
        // than the one the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode, or an entry without an id, makes the tap do nothing.
                if (mEditMode || TextUtils.isEmpty(bean.mBookId)) {
                    return;
                }
                if (bean instanceof BeanDetailBook && ((BeanDetailBook) bean).isISBN()) {
                    BookDetailNavigator.openIsbnBookPage0(bean.mBookId);
                } else {
                    BookDetailNavigator.openBookDetail0(bean.mBookId);
                }
            }
        });
        return convertView;
    }
}
