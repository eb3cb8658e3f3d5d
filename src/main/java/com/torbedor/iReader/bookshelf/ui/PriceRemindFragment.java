/*
 * Shows the shelf's price-drop books in a RecyclerView layered under a full-size status TextView,
 * both built in code inside a FrameLayout. The presenter owns the data: on every count and bind,
 * the adapter reads mPresenter.getShelfAlbumChapterItemList(). notifyAdapter redraws the rows and
 * then shows either the list or the empty text, depending on the item count. showErrorView
 * switches to the error text. Tapping the status text, whatever it currently says, shows loading
 * again and asks PriceRemindManager to fetch the list.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.dj.cihuai.presenter.PriceRemindPresenter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.bookshelf.ui.view.PriceRemindItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;

/**
 * 降价提醒页：书架上降价的书，显示现价与比加入书架时便宜多少，可直接去购买。
 */
public class PriceRemindFragment extends BaseFragment<PriceRemindPresenter> {

    private RecyclerView listView;
    private TextView stateView;
    /**
     * Created with the fragment, so it exists before onCreateView and outlives view recreation; it
     * keeps no list of its own.
     */
    private final RemindAdapter adapter = new RemindAdapter();

    public PriceRemindFragment() {
        // Attaching the presenter in the constructor guarantees it is set before any lifecycle
        // callback reads mPresenter.
        setPresenter(new PriceRemindPresenter(this));
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.price_remind_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new RecyclerView(inflater.getContext());
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        listView.setAdapter(adapter);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        stateView = new TextView(inflater.getContext());
        stateView.setGravity(Gravity.CENTER);
        stateView.setTextSize(14);
        stateView.setTextColor(0xFF999999);
        stateView.setText(R.string.price_remind_loading);
        // The click only starts the request; the result arrives later through notifyAdapter or
        // showErrorView.
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setText(R.string.price_remind_loading);
                PriceRemindManager.getInstance().paginateRemindBooks();
            }
        });
        root.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts with only the loading text visible; the list appears once showContent finds
        // items.
        listView.setVisibility(View.GONE);
        return root;
    }

    public void showErrorView() {
        // stateView and listView are both assigned only in onCreateView, so this single null check
        // ignores calls made before the view exists.
        if (stateView == null) {
            return;
        }
        listView.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(R.string.price_remind_error);
    }

    public void showContent() {
        if (stateView == null) {
            return;
        }
        // Empty means the presenter's list is null or has size 0. With 3 books, the list is shown
        // and the status hidden; with 0 books, the status text switches to the empty message.
        boolean empty = adapter.getItemCount() == 0;
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        stateView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            stateView.setText(R.string.price_remind_empty);
        }
    }

    public void notifyAdapter() {
        // Rebinds every row because the adapter cannot tell which entries of the presenter's list
        // changed.
        adapter.notifyDataSetChanged();
        showContent();
    }

    private List<PriceRemindBook> getBooks() {
        // Returns null before a presenter exists; both adapter methods treat null as zero rows.
        return mPresenter == null ? null : mPresenter.getShelfAlbumChapterItemList();
    }

    private final class RemindAdapter extends RecyclerView.Adapter<RemindHolder> {

        @NonNull
        @Override
        public RemindHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PriceRemindItem item = new PriceRemindItem(parent.getContext());
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RemindHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull RemindHolder holder, int position) {
            List<PriceRemindBook> books = getBooks();
            // Guards against the presenter's list shrinking between getItemCount and this bind.
            if (books == null || position >= books.size()) {
                return;
            }
            holder.bind(books.get(position));
        }

        @Override
        public int getItemCount() {
            List<PriceRemindBook> books = getBooks();
            return books == null ? 0 : books.size();
        }
    }

    private final class RemindHolder extends RecyclerView.ViewHolder {
        private final PriceRemindItem item;
        /**
         * Holds the row's current book and is reassigned on every bind, so the pay listener wired
         * once in the constructor acts on the latest bound item.
         */
        private PriceRemindBook book;

        RemindHolder(PriceRemindItem itemView) {
            super(itemView);
            this.item = itemView;
            item.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity returns null once the fragment is detached; the tap is then
                    // ignored.
                    if (book != null && getActivity() != null) {
                        PriceRemindManager.getInstance().requestBookInfo(getActivity(), String.valueOf(book.bookId), book.url);
                    }
                }
            });
        }

        void bind(PriceRemindBook book) {
            this.book = book;
            item.nameView.setText(book.bookName);
            item.currentPriceView.setText(APP.getResources().getString(R.string.price_remind_current, book.price));
            // The drop line appears only for a positive remindPrice. The GONE branch also resets a
            // recycled row that previously showed a drop.
            if (book.remindPrice > 0) {
                item.remindPriceView.setVisibility(View.VISIBLE);
                item.remindPriceView.setText(APP.getResources().getString(R.string.price_remind_drop, book.remindPrice));
            } else {
                item.remindPriceView.setVisibility(View.GONE);
            }
            // Uses the book's own cover URL when present; otherwise BookshelfManager derives one
            // from the book type and id.
            Util.setCover(item.coverView, android.text.TextUtils.isEmpty(book.pic)
                    ? BookshelfManager.getCoverUrl(book.bookType, book.bookId) : book.pic);
        }
    }
}
