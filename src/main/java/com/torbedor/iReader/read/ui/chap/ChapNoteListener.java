/*
 * Owns the list of the book's own ideas. It copies them from the book at construction and on
 * reload, and hands copies to a NotesAdapter on the page that createIdeaPage builds. Every change
 * edits the list first (clear, delete, reload), then update passes a fresh copy to the adapter and
 * switches between the list and the empty text. Row taps come back through ItemListener: a local
 * idea closes the catalog window and goes to the manager's item listener, while a wonderful-note
 * row only flips a flag.
 */
package com.torbedor.iReader.read.ui.chap;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.listener3.ItemListener;
import com.torbedor.iReader.idea.bean.IdeaBaseBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.WonderfulNoteBean;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes page of the catalog window: the book's own ideas, newest last, in a list. A tap goes
 * to the idea in the book (through the manager's item listener), a long press opens the note
 * menu; the wonderful-notes row switches the other readers' notes on and off.
 */
public class ChapNoteListener implements ItemListener {

    private final Activity activity;
    private final AbstractBook book;
    private final ChapListManager manager;
    private final String colorMode;
    /** The book's own ideas; what getIdeaList hands out and the export walks. */
    private final List<IdeaBaseBean> ideas = new ArrayList<>();
    /**
     * adapter, emptyView and listView stay null until createIdeaPage runs; update and updateEmpty
     * check for this, so calls made earlier only change the list.
     */
    private NotesAdapter adapter;
    private TextView emptyView;
    private RecyclerView listView;
    private boolean wonderfulNoteOpen;

    public ChapNoteListener(Activity activity, AbstractBook book, ChapListManager manager, String colorMode) {
        this.activity = activity;
        this.book = book;
        this.manager = manager;
        this.colorMode = colorMode;
        loadIdeas();
    }

    /**
     * A null book, or a null list from getIdeas, leaves the list empty instead of failing.
     */
    private void loadIdeas() {
        ideas.clear();
        ArrayList<LocalIdeaBean> list = book == null ? null : book.getIdeas();
        if (list != null) {
            ideas.addAll(list);
        }
    }

    public AbstractBook getBook() {
        return book;
    }

    public int getTextColor() {
        return ChapterUiUtil.getTextColor(colorMode);
    }

    public boolean isWonderfulNoteOpen() {
        return wonderfulNoteOpen;
    }

    /**
     * Returns the live list, not a copy; changes made through it show after the next update.
     */
    public List<IdeaBaseBean> getIdeaList() {
        return ideas;
    }

    public ViewGroup createIdeaPage() {
        FrameLayout page = new FrameLayout(activity);
        listView = new RecyclerView(activity);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new NotesAdapter(activity, this);
        adapter.setListener(this);
        // The adapter gets a copy, so later edits to ideas reach it only through update.
        adapter.setData(new ArrayList<>(ideas));
        listView.setAdapter(adapter);
        page.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(activity);
        emptyView.setText("暂无笔记");
        emptyView.setTextColor(ReadMenuAdapter.getChapterEmptyTextColor());
        emptyView.setGravity(Gravity.CENTER);
        page.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateEmpty();
        return page;
    }

    /** Shows the ideas held now again. */
    public void update() {
        if (adapter != null) {
            adapter.setData(new ArrayList<>(ideas));
            adapter.notifyDataSetChanged();
        }
        updateEmpty();
    }

    /** Reads the book's ideas anew and shows them. */
    public void reload() {
        loadIdeas();
        update();
    }

    public void clearAll() {
        ideas.clear();
        update();
    }

    public void onItemDeleted(Object item, int position) {
        // remove(Object) drops the first element equal to item; the list is then shown again.
        ideas.remove(item);
        update();
    }

    private void updateEmpty() {
        if (emptyView != null && listView != null) {
            // Emptiness is read from the adapter's count, not from ideas, so the empty text
            // follows what the list really shows; without an adapter the page counts as empty.
            boolean empty = adapter == null || adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(int position) {
        // Without an adapter the item is null, and neither branch below runs.
        IdeaBaseBean item = adapter == null ? null : adapter.getItem(position);
        if (item instanceof WonderfulNoteBean) {
            // Only the flag flips, read back through isWonderfulNoteOpen; this method redraws
            // nothing.
            wonderfulNoteOpen = !wonderfulNoteOpen;
            return;
        }
        // A tap does nothing while the manager has no item listener.
        if (item instanceof LocalIdeaBean && manager.getItemListener() != null) {
            // The catalog window closes before the event is passed on, so the jump to the idea
            // happens with the window gone.
            if (manager.getChapWindow() != null) {
                manager.getChapWindow().close();
            }
            manager.getItemListener().onChapterEvent(item, adapter, position);
        }
    }

    @Override
    public void onSelected(int position) {
        // A long press on anything but a local idea is ignored.
        IdeaBaseBean item = adapter == null ? null : adapter.getItem(position);
        if (item instanceof LocalIdeaBean) {
            manager.showNoteMenu(activity, item, position);
        }
    }
}
