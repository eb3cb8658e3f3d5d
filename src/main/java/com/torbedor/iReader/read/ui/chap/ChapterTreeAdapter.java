/*
 * Shows chapters as an expandable tree. Each row's icon is indented by level and reflects whether
 * a PaidChapterItem has children and is expanded. The list must hold PaidChapterItem objects,
 * since getView and collapseAll cast every item. collapseAll only clears the expanded flags and
 * triggers no refresh itself.
 */
package com.torbedor.iReader.read.ui.chap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.util.PaidChapterItem;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ChapterTreeAdapter extends ChapterBaseAdapter {


    private ChapterItem chapterItem;

    public ChapterTreeAdapter(ArrayList data, ChapterItem chapterItem) {
        super(data, 0);//直接写死0颜色
        this.chapterItem = chapterItem;
    }

    @Override
    public Object getItem(int i) {
        return super.getItem(i);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View linearLayout, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == linearLayout) {
            linearLayout = inflater.inflate(R.layout.tree_line, null);
            TextView content = (TextView) linearLayout.findViewById(R.id.group_title_id);
            holder = new ViewHolder();
            holder.title = content;
            ImageView image = (ImageView) linearLayout.findViewById(cn.jy.ad.sdk.R.id.icon);
            holder.icon = image;
            ImageView div = (ImageView) linearLayout.findViewById(R.id.item_div);
            holder.divider = div;
            // This is set once at inflation: alpha (int)(0.1 * 255) = 25 over 0x585858 gives
            // 0x19585858.
            holder.divider.setBackgroundColor(((int) (0.1 * 255) << 24) + 0x585858);
            // The tag is set only on inflation, since recycled views already carry their holder.
            linearLayout.setTag(holder);
        } else {
            holder = (ViewHolder) linearLayout.getTag();
        }

        PaidChapterItem chapter = (PaidChapterItem) getItem(i);
        int level = chapter.mLevel;
        // 根据level等级设置icon的左侧padding，每级偏移一个图标宽度
        Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less);
        // With a 24px-wide tree_less bitmap, a level-2 chapter gets 48px of left padding; level 0
        // gets none.
        int size = bitmap.getWidth();
        holder.icon.setPadding(level * size,  holder.icon.getPaddingTop(),  0,  holder.icon.getPaddingBottom());
        holder.title.setText(chapter.mName);
        if (chapter.hasChildren() && chapter.isExpanded() == false) {
            holder.icon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less));
            holder.icon.setVisibility(View.VISIBLE);
        } else if (chapter.hasChildren() && chapter.isExpanded()) {
            holder.icon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_open));
            holder.icon.setVisibility(View.VISIBLE);
        } else if (!chapter.hasChildren()) {
            holder.icon.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less));
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }

        // The night tint is applied only to visible icons and only while the general config's
        // night flag is on.
        if (holder.icon.getVisibility() == View.VISIBLE && ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            holder.icon.setColorFilter(Util.getNightShadowColor());
        }
        return linearLayout;
    }

    class ViewHolder {
        TextView title;
        ImageView icon;
        ImageView divider;
    }

    /**
     * This works on the items currently in the adapter, from index 0 to getCount() - 1, and leaves
     * already-collapsed items as they are.
     */
    public void collapseAll() {
        int count = getCount();

        for (int i = 0; i < count; i++) {
            PaidChapterItem chapter = (PaidChapterItem) getItem(i);
            if (chapter.isExpanded()) {
                chapter.setExpanded(false);
            }
        }
    }
}
