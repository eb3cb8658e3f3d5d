/*
 * Reads the cartoon id, book name and current chapter from the launching intent, then parses the
 * chapter list file into memory once. Builds a title row above a ListView in code. Each row shows
 * free and downloaded markers, and the chapter being read is highlighted. Tapping a row opens that
 * chapter at page 1 and closes the screen. If reading or parsing throws, the error is logged and
 * the list stays empty.
 */
package com.torbedor.iReader.cartoon.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;

/**
 * 漫画目录：列出 paints.list 里的每一话（免费 / 已下载 / 正在读），点一话从第 1 页打开
 */
public class ActivityCartoonChapters extends ActivityBase {

    private String cartoonId;
    /**
     * Defaults to 0 when the intent has no value; a chapter is highlighted only if its id equals
     * this.
     */
    private int readingChapterId;
    private final ArrayList<CartoonPaint> chapters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cartoonId = getIntent().getStringExtra("cartoonId");
        String bookName = getIntent().getStringExtra("bookName");
        readingChapterId = getIntent().getIntExtra("readingChapterId", 0);
        // Loaded before the adapter is created, so getCount sees the full list on first layout.
        loadChapters();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = newRow(STR.isEmpty(bookName) ? "" : bookName);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(title);
        ListView list = new ListView(this);
        list.setAdapter(new ChapterAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CartoonPaint paint = chapters.get(position);
                try {
                    // cartoonId arrives as a string, but the opener takes an int. A non-numeric id
                    // is logged, and the screen still closes.
                    CartoonBookUtils.openCartoonDefault(Integer.parseInt(cartoonId), paint.mPaintId, 1);
                } catch (NumberFormatException e) {
                    LOG.e(e);
                }
                finish();
            }
        });
        // Zero height with weight 1 makes the list fill the space left under the title.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        int reading = indexOf(readingChapterId);
        // Scrolls to the reading chapter. Index 0 is already at the top and -1 means not found, so
        // both are skipped.
        if (reading > 0) {
            list.setSelection(reading);
        }
    }

    private void loadChapters() {
        // Cleared first so that a repeated call cannot duplicate entries.
        chapters.clear();
        if (STR.isEmpty(cartoonId)) {
            return;
        }
        try {
            ParserPaints paints = CartoonBookUtils.parseParserPaints(
                    CartoonBookUtils.readFileToString(PATH.getPaintListPath(cartoonId)));
            chapters.addAll(paints.getPaints());
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private int indexOf(int chapterId) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).mPaintId == chapterId) {
                return i;
            }
        }
        return -1;
    }

    private TextView newRow(String text) {
        TextView tv = new TextView(this);
        // Converts 14dp to pixels; for example, density 3.0 gives 42 px.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setText(text);
        return tv;
    }

    private class ChapterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chapters.size();
        }

        @Override
        public Object getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return chapters.get(position).mPaintId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when possible; its text and color are both reset below, so
            // nothing from the previous chapter remains.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : newRow("");
            CartoonPaint paint = chapters.get(position);
            StringBuilder sb = new StringBuilder(paint.mPaintName == null ? "" : paint.mPaintName);
            if (paint.isFree) {
                sb.append("  [免费]");
            }
            // The file system is checked on each bind, so a chapter downloaded after the screen
            // opened shows as downloaded once it scrolls back into view.
            if (paint.isDownloaded()) {
                sb.append("  [已下载]");
            }
            tv.setText(sb);
            // The chapter being read is drawn in red; all others are dark gray.
            tv.setTextColor(paint.mPaintId == readingChapterId ? Color.rgb(0xE8, 0x55, 0x4D) : Color.DKGRAY);
            return tv;
        }
    }
}
