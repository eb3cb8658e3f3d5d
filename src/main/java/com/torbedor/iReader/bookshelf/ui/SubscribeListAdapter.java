/*
 * Shows subscription items in a RecyclerView. Every row is a SubscribeItemView inside a Holder.
 * Detail clicks open the book through PluginRely, and subscribe toggles go to the presenter. The
 * Holder keeps whichever item was bound last, and the request callbacks change that item's status
 * only when the returned id matches its book id. No data is shown until setSubscribeList supplies
 * a list.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.manager.SubscribeFetcher;
import com.dj.cihuai.presenter.SubscribeListPresenter;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateManager;
import com.torbedor.iReader.bookshelf.item.SubscribeItem;
import com.torbedor.iReader.bookshelf.item.SubscribeList;
import com.torbedor.iReader.bookshelf.ui.view.SubscribeItemView;
import com.torbedor.iReader.plugin.PluginRely;

public class SubscribeListAdapter extends RecyclerView.Adapter<SubscribeListAdapter.Holder> {

    private SubscribeListPresenter presenter;

    private SubscribeList subscribeList;

    public SubscribeListAdapter(SubscribeListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Positions run up to getItemCount()-1, which comes from subscribeList.getCount(), so
        // getList must hold at least that many entries, each a SubscribeItem.
        holder.bind((SubscribeItem) subscribeList.getList().get(position));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(presenter, new SubscribeItemView(parent.getContext()));
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same constant type, so all holders are interchangeable in the
        // recycled pool.
        return 22;
    }

    /**
     * Only swaps the reference; this method does not notify the RecyclerView itself.
     */
    public void setSubscribeList(SubscribeList subscribeList) {
        this.subscribeList = subscribeList;
    }

    @Override
    public int getItemCount() {
        // Before any list is set, the adapter reports zero rows, so onBindViewHolder never sees a
        // null list.
        return subscribeList == null ? 0 : subscribeList.getCount();
    }

    /**
     * The listeners are installed once per holder and read the item field when they fire, so each
     * bind redirects them to the newly bound item.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        private SubscribeListPresenter presenter;

        private SubscribeItemView view;

        private SubscribeItem item;

        public Holder(SubscribeListPresenter presenter, @NonNull SubscribeItemView itemView) {
            super(itemView);
            this.view = itemView;
            this.presenter = presenter;
            itemView.setOnDetailClickListener(new SubscribeItemView.OnDetailClickListener() {
                @Override
                public void onDetailClick() {
                    // A detail click that arrives before the first bind is ignored.
                    if (item == null) {
                        return;
                    }
                    PluginRely.openBookDetail(String.valueOf(item.getBookId()));
                }
            });
            itemView.setOnSubscribeToggleListener(new SubscribeItemView.OnSubscribeToggleListener() {
                @Override
                public void onSubscribeToggle(boolean toSubscribe) {
                    // True asks the presenter to subscribe and false to unsubscribe, each with its
                    // own result callback.
                    if (toSubscribe) {
                        presenter.subscribeItem(item, new SubscribeFetcher.ResultCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                                // The holder may have been rebound while the request was pending,
                                // so the status changes only if the returned id is still this
                                // holder's book.
                                if (result == item.getBookId()) {
                                    // Status becomes 1 after a successful subscribe and 2 after a
                                    // successful unsubscribe.
                                    item.status = 1;
                                }
                            }

                            // restore the view to the item's current status
                            @Override
                            public void onError(Integer result, int code, String msg) {
                                if (result == item.getBookId()) {
                                    itemView.updateStatus(item.status);
                                }
                            }
                        });
                    } else {
                        presenter.unsubscribeItem(item, new SubscribeFetcher.ResultCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                                if (result == item.getBookId()) {
                                    item.status = 2;
                                }
                                // This runs outside the id check, so the returned book is removed
                                // from the chapter-update manager even if this holder now shows
                                // another item.
                                BookChapUpdateManager.getInstance().removeBookById(String.valueOf(result));
                            }

                            // restore the view to the item's current status
                            @Override
                            public void onError(Integer result, int code, String msg) {
                                if (result == item.getBookId()) {
                                    itemView.updateStatus(item.status);
                                }
                            }
                        });
                    }
                }
            });
        }

        public void bind(SubscribeItem item) {
            // The item is stored before setData so that any listener fired afterwards acts on the
            // new item.
            this.item = item;
            view.setData(item);
        }
    }
}
