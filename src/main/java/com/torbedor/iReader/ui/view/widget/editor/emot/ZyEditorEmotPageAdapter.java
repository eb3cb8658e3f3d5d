/*
 * A ViewPager adapter that lays all packs out as one flat run of pages. buildPages walks the packs
 * in order and cuts each pack's sticker list into slices of columns times rows, recording the pack
 * index and range in a Page. A pack with no stickers still gets one empty page, so every pack
 * index has a page for getPageForPack. instantiateItem builds a GridLayout for a page, with text
 * cells for char packs and image cells for the rest. A tap walks up to the enclosing ZyEditorView,
 * runs ZyEditorHelper.checkItemClick, and inserts an EmotSaveFormat built from the pack and emoji.
 * Pages are computed only in the constructor and in refresh, so refresh must follow any change to
 * the pack list.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of emojis: each pack is split into pages of a grid; a tap inserts the emoji into the
 * editor, after the pack checks (login, purchase, VIP) of {@link ZyEditorHelper#checkItemClick}.
 */
public class ZyEditorEmotPageAdapter extends PagerAdapter {

    private static final class Page {
        /**
         * The index into mPacks. from is inclusive and to is exclusive, both indexing
         * pack.sticker_info. They are both 0 for an empty pack.
         */
        final int packIndex;
        final int from;
        final int to;

        Page(int packIndex, int from, int to) {
            this.packIndex = packIndex;
            this.from = from;
            this.to = to;
        }
    }

    private final Context mContext;
    /**
     * The caller's list is held as is, so edits to it take effect after refresh.
     */
    private final List<EmotPackInfo> mPacks;
    private final boolean mLandscape;
    private final boolean mMultiWindowLandscape;
    private final List<Page> mPages = new ArrayList<>();

    /**
     * @param fullScreenLandscape   全屏横屏（每行更多）
     * @param multiWindowLandscape  分屏横屏（行数更少）
     */
    public ZyEditorEmotPageAdapter(Context context, List<EmotPackInfo> packs, boolean fullScreenLandscape, boolean multiWindowLandscape) {
        mContext = context;
        mPacks = packs == null ? new ArrayList<EmotPackInfo>() : packs;
        mLandscape = fullScreenLandscape;
        mMultiWindowLandscape = multiWindowLandscape;
        buildPages();
    }

    private int columns(EmotPackInfo pack) {
        // For example, a portrait picture pack gets 4 columns and 2 rows, so 8 per page. A
        // full-screen landscape char pack gets 10 columns and 3 rows, so 30 per page.
        boolean text = pack.type == ZyEditorHelper.PACK_TYPE_CHAR;
        if (mLandscape) {
            return text ? 10 : 8;
        }
        return text ? 7 : 4;
    }

    private int rows(EmotPackInfo pack) {
        // Split-screen landscape shows one row for any pack type, which multiplies the emojis per
        // page down to the column count alone.
        if (mMultiWindowLandscape) {
            return 1;
        }
        return pack.type == ZyEditorHelper.PACK_TYPE_CHAR ? 3 : 2;
    }

    private void buildPages() {
        mPages.clear();
        for (int i = 0; i < mPacks.size(); i++) {
            EmotPackInfo pack = mPacks.get(i);
            int count = pack == null || pack.sticker_info == null ? 0 : pack.sticker_info.size();
            // A null pack has a count of 0 and so gets one empty page. The 1 here only keeps the
            // value defined.
            int perPage = pack == null ? 1 : columns(pack) * rows(pack);
            if (count == 0) {
                mPages.add(new Page(i, 0, 0));
                continue;
            }
            // For example, 20 stickers at 8 per page give the pages [0,8), [8,16) and [16,20).
            for (int from = 0; from < count; from += perPage) {
                mPages.add(new Page(i, from, Math.min(count, from + perPage)));
            }
        }
    }

    /** 表情包列表变化后重建页面 */
    public void refresh() {
        buildPages();
        notifyDataSetChanged();
    }

    public int getPageCount() {
        return mPages.size();
    }

    /** 表情包的第一页 */
    public int getPageForPack(int packIndex) {
        // Pages are added pack by pack, so the first match is the pack's first page. An unknown
        // index falls back to page 0.
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).packIndex == packIndex) {
                return i;
            }
        }
        return 0;
    }

    /** 页面所属的表情包 */
    public int getPackIndex(int page) {
        // Returns -1 for a page outside the range.
        return page >= 0 && page < mPages.size() ? mPages.get(page).packIndex : -1;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged. This is needed because refresh can move pages to different
        // positions.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Page page = mPages.get(position);
        final EmotPackInfo pack = mPacks.get(page.packIndex);
        GridLayout grid = new GridLayout(mContext);
        int columns = columns(pack);
        grid.setColumnCount(columns);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Cells split the container width evenly, for example 1080px over 4 columns gives 270px.
        // Before layout the width is 0, so a 48dp cell is used instead.
        int cellWidth = container.getWidth() > 0 ? container.getWidth() / columns : (int) (48 * density);
        // Char cells are 44dp tall and picture cells are 72dp tall.
        int cellHeight = (int) ((pack.type == ZyEditorHelper.PACK_TYPE_CHAR ? 44 : 72) * density);
        for (int i = page.from; i < page.to; i++) {
            final EmotInfo emot = pack.sticker_info.get(i);
            View cell = createCell(pack, emot);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cellWidth;
            lp.height = cellHeight;
            cell.setLayoutParams(lp);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmotClick(v, pack, emot);
                }
            });
            grid.addView(cell);
        }
        container.addView(grid);
        return grid;
    }

    private View createCell(EmotPackInfo pack, EmotInfo emot) {
        if (pack.type == ZyEditorHelper.PACK_TYPE_CHAR) {
            TextView tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(0xFF333333);
            // The emoji's name is shown when it has no str_char text.
            tv.setText(TextUtils.isEmpty(emot.str_char) ? emot.name : emot.str_char);
            return tv;
        }
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        iv.setPadding(padding, padding, padding, padding);
        String path = ZyEditorHelper.getEmotIconPath(emot.id);
        // An emoji whose file is not there yet stays blank. The cell is not reloaded until the
        // page is built again.
        if (FILE.isExist(path)) {
            iv.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        return iv;
    }

    private void onEmotClick(View v, EmotPackInfo pack, EmotInfo emot) {
        ZyEditorView editorView = null;
        // The adapter holds no editor, so it finds one by walking up the tapped cell's parents. A
        // tap outside any ZyEditorView does nothing.
        ViewParent parent = v.getParent();
        while (parent != null) {
            if (parent instanceof ZyEditorView) {
                editorView = (ZyEditorView) parent;
                break;
            }
            parent = parent.getParent();
        }
        if (editorView == null) {
            return;
        }
        // The fourth argument is passed as an empty string. When checkItemClick returns false,
        // nothing is inserted.
        if (!ZyEditorHelper.checkItemClick(pack, emot, editorView.getIdeaBookId(), "", editorView.getEntrace())) {
            return;
        }
        // The pack type, ids, size, name and char text are all copied so that inputEmot has the
        // full saved form.
        ZyEditorHelper.EmotSaveFormat format = new ZyEditorHelper.EmotSaveFormat();
        format.type = pack.type;
        format.packId = pack.id;
        format.emotId = emot.id;
        format.name = emot.name;
        format.width = emot.width;
        format.height = emot.height;
        format.strChar = emot.str_char;
        editorView.getViewEditText().inputEmot(format);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the grid returned by instantiateItem, which isViewFromObject matches by
        // identity.
        container.removeView((View) object);
    }
}
