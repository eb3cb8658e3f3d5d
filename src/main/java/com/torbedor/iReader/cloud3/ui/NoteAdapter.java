/*
 * Flattens a book's highlights and percent ideas into one list for a ListView, sorted by chapter
 * id and grouped under chapter-name divider rows. items mixes String dividers with LocalIdeaBean
 * notes, and getItemViewType, getView and removeItem all tell them apart by type. Each note row
 * has delete, edit and share buttons that pass the note and a flag of 1, 2 or 3 to the
 * IdeaChangeListener. setNotes, removeItem and update change items without notifying the list, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.cloud3.vo.CloudBookBean;
import com.torbedor.iReader.cloud3.vo.IdeaChangeListener;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一本书的云端笔记列表：按章节分组（组前一条分隔行），组内按时间从新到旧；
 * 每条笔记下有删除、编辑、分享三个操作，交给 IdeaChangeListener（1 删除，2 编辑，3 分享）。
 */
public class NoteAdapter extends BaseAdapter {

    /**
     * These match getViewTypeCount, which returns 2, so ListView recycles rows only within the
     * same kind.
     */
    private static final int TYPE_DIVIDER = 0;
    private static final int TYPE_NOTE = 1;

    private final Context context;
    /**
     * Holds chapter names as String divider rows and LocalIdeaBean note rows, in display order.
     */
    private final List<Object> items = new ArrayList<>();
    private IdeaChangeListener ideaChangeListener;

    public static class NoteHolder {
        /**
         * The note currently bound to the row, set again each time the row is reused.
         */
        public LocalIdeaBean note;
        TextView summaryView;
        TextView remarkView;
        TextView deleteView;
        TextView editView;
        TextView shareView;
    }

    public static class DividerHolder {
        public String chapterName;
        TextView titleView;
    }

    public NoteAdapter(Context context, CloudBookBean notes) {
        this.context = context;
        setNotes(notes);
    }

    public void setIdeaChangeListener(IdeaChangeListener listener) {
        this.ideaChangeListener = listener;
    }

    public void setNotes(CloudBookBean book) {
        items.clear();
        // A null book leaves the list empty.
        if (book == null) {
            return;
        }
        ArrayList<LocalIdeaBean> notes = new ArrayList<>();
        if (book.highLights != null) {
            notes.addAll(book.highLights);
        }
        if (book.percentIdeas != null) {
            notes.addAll(book.percentIdeas);
        }
        // 先按章节，再按时间从新到旧
        Collections.sort(notes, new Comparator<LocalIdeaBean>() {
            @Override
            public int compare(LocalIdeaBean a, LocalIdeaBean b) {
                // Example: notes in chapters 5 and 2 sort with chapter 2 first. Within one
                // chapter, a larger style value comes first.
                if (a.chapterId != b.chapterId) {
                    return a.chapterId < b.chapterId ? -1 : 1;
                }
                return Long.compare(b.style, a.style);
            }
        });
        String lastChapter = null;
        for (LocalIdeaBean note : notes) {
            String chapter = chapterName(note);
            // A divider starts whenever the chapter name differs from the previous note's, so
            // names A, A, B give [A, note, note, B, note]. Grouping goes by name, so adjacent
            // chapters with the same name share one divider.
            if (lastChapter == null || !lastChapter.equals(chapter)) {
                items.add(chapter);
                lastChapter = chapter;
            }
            items.add(note);
        }
    }

    private static String chapterName(LocalIdeaBean note) {
        String name = null;
        if (note instanceof BookHighLight) {
            name = ((BookHighLight) note).getChapterName();
        } else if (note instanceof PercentIdeaBean) {
            name = ((PercentIdeaBean) note).chapterName;
        }
        // Null or empty names become "", so such notes still get a divider row.
        return TextUtils.isEmpty(name) ? "" : name;
    }

    /** 列表里这条笔记的位置，找不到时为 -1 */
    public int findPosition(LocalIdeaBean note) {
        // Positions count divider rows too, matching the positions getView receives.
        return items.indexOf(note);
    }

    /** 删掉一条笔记；它所在的章节没有别的笔记时分隔行一起删 */
    public void removeItem(LocalIdeaBean note) {
        // Example: in [A, n1, B, n2], removing n2 leaves B with no note after it, so B goes too.
        // In [A, n1, n2], removing n1 keeps A because n2 follows.
        int pos = items.indexOf(note);
        if (pos < 0) {
            return;
        }
        items.remove(pos);
        // Both checks run on the list after removal: pos now holds whatever followed the note, and
        // pos - 1 holds what came before it.
        boolean dividerBefore = pos > 0 && !(items.get(pos - 1) instanceof LocalIdeaBean);
        boolean noteAfter = pos < items.size() && items.get(pos) instanceof LocalIdeaBean;
        if (dividerBefore && !noteAfter) {
            items.remove(pos - 1);
        }
    }

    public void update(int position, LocalIdeaBean note) {
        // Only replaces a note slot. Out-of-range positions and divider rows are left alone.
        if (position >= 0 && position < items.size() && items.get(position) instanceof LocalIdeaBean) {
            items.set(position, note);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof LocalIdeaBean ? TYPE_NOTE : TYPE_DIVIDER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof LocalIdeaBean) {
            return getNoteView((LocalIdeaBean) item, convertView);
        }
        DividerHolder holder;
        // The tag check keeps a recycled note row from being reused as a divider.
        if (convertView != null && convertView.getTag() instanceof DividerHolder) {
            holder = (DividerHolder) convertView.getTag();
        } else {
            holder = new DividerHolder();
            holder.titleView = text(13, Color.GRAY);
            holder.titleView.setBackgroundColor(0xFFF5F5F5);
            holder.titleView.setTag(holder);
            convertView = holder.titleView;
        }
        holder.chapterName = (String) item;
        holder.titleView.setText(holder.chapterName);
        return convertView;
    }

    private View getNoteView(final LocalIdeaBean note, View convertView) {
        NoteHolder holder;
        if (convertView != null && convertView.getTag() instanceof NoteHolder) {
            holder = (NoteHolder) convertView.getTag();
        } else {
            holder = new NoteHolder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            holder.summaryView = text(14, Color.DKGRAY);
            holder.remarkView = text(15, Color.BLACK);
            row.addView(holder.summaryView);
            row.addView(holder.remarkView);
            LinearLayout actions = new LinearLayout(context);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            holder.deleteView = text(13, Color.GRAY);
            holder.deleteView.setText("删除");
            holder.editView = text(13, Color.GRAY);
            holder.editView.setText("编辑");
            holder.shareView = text(13, Color.GRAY);
            holder.shareView.setText("分享");
            actions.addView(holder.deleteView);
            actions.addView(holder.editView);
            actions.addView(holder.shareView);
            row.addView(actions);
            row.setTag(holder);
            convertView = row;
        }
        // Click listeners are rebuilt on every bind, so a reused row acts on the note it now
        // shows.
        holder.note = note;
        holder.summaryView.setText(note.summary == null ? "" : note.summary);
        // remarkFormat is shown in preference to remark, but visibility depends only on remark. An
        // empty remark hides the line even when remarkFormat is set.
        holder.remarkView.setText(note.remarkFormat != null ? note.remarkFormat : (note.remark == null ? "" : note.remark));
        holder.remarkView.setVisibility(TextUtils.isEmpty(note.remark) ? View.GONE : View.VISIBLE);
        holder.deleteView.setOnClickListener(action(note, 1));
        holder.editView.setOnClickListener(action(note, 2));
        holder.shareView.setOnClickListener(action(note, 3));
        return convertView;
    }

    private View.OnClickListener action(final LocalIdeaBean note, final int flag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ideaChangeListener != null) {
                    // Flag 1 is delete, 2 is edit and 3 is share, matching the buttons bound in
                    // getNoteView.
                    ideaChangeListener.onIdeaAction(note, flag);
                }
            }
        };
    }

    private TextView text(int sp, int color) {
        TextView tv = new TextView(context);
        // Gives 10dp horizontal and 5dp vertical padding; at density 2 that is 20 and 10 pixels.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }
}
