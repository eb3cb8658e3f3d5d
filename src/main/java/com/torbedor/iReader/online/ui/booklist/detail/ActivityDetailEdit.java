/*
 * Loads one of the user's book lists for editing, shows its name, description and books, and sends
 * the edited list back to the server. bindLayout reads the list id and wires the add and save
 * views. requestData then fetches the list with the edit flag, parses it with BookListParser and
 * hands the result to bind on the UI thread. bind stores the parsed BeanDetail in bookListDetail,
 * and save later submits that same object, so save can do nothing until a load has succeeded.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dj.cihuai.R;
import com.torbedor.iReader.Entrance.EntranceBookListEdit;
import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

/**
 * Edit page of one of the user's book lists: its books (uncheck to remove) and the add-book entry;
 * saving sends the list back to the server.
 */
public class ActivityDetailEdit extends AbsActivityDetail {

    /** 请求接口的编辑标记 */
    private static final String IS_EDIT = "1";
    /**
     * Request code handed to startAddBook together with mode 1 when the add-book view is tapped.
     */
    private static final int REQUEST_ADD_BOOK = 4356;

    @Override
    protected void bindLayout() {
        Intent intent = getIntent();
        // The list id from the launching intent; requestData sends it to the server and bind
        // passes it on to the adapter.
        bookListId = intent.getStringExtra(EntranceBookListEdit.KEY_BOOK_LIST_ID);
        setContentView(R.layout.booklist_detail_edit);
        View addView = findViewById(R.id.booklist_add_book_tv);
        // Both views are looked up with null checks, so a layout without them still binds; the two
        // share itemClickListener.
        if (addView != null) {
            addView.setOnClickListener(itemClickListener);
        }
        View saveView = findViewById(R.id.booklist_save_tv);
        if (saveView != null) {
            saveView.setOnClickListener(itemClickListener);
        }
    }

    @Override
    protected String getBookListId() {
        // Returns the edit flag "1" rather than the list id that bookListId holds.
        return IS_EDIT;
    }

    @Override
    protected void requestData() {
        // The presenter is created on the first load and kept, so save() reuses the same instance.
        if (presenter == null) {
            presenter = new BooklistApi();
        }
        presenter.getBooklistInfo(bookListId, IS_EDIT, new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Event 0 is reported as a network error; any event other than 5, or 5 with null
                // data, is ignored.
                if (event == 0) {
                    runOnUiThread(() -> APP.showToast(R.string.online_net_error_tip));
                    return;
                }
                if (event != 5 || data == null) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject((String) data);
                    // A reply whose "msg" is not "OK" (any letter case) ends the load quietly,
                    // with no toast.
                    if (!"OK".equalsIgnoreCase(root.optString("msg"))) {
                        return;
                    }
                    JSONObject body = root.getJSONObject("body");
                    final BeanDetail detail = BookListParser.parseDetail(body);
                    // parseDetail returns null when the body has no id, and the page then stays
                    // unbound.
                    if (detail == null) {
                        return;
                    }
                    detail.mDetailBookList = BookListParser.parseBooks(body.optJSONArray("books"));
                    JSONObject addition = body.optJSONObject("addition_books");
                    // The "addition_books" object is optional; its "total" becomes mTotalRepNum,
                    // and its array of the same name becomes the replenish list.
                    if (addition != null) {
                        detail.mBeanUpdate.mTotalRepNum = addition.optInt("total");
                        detail.mReplenishBookList = BookListParser.parseReplenishBooks(addition.optJSONArray("addition_books"));
                    }
                    runOnUiThread(() -> bind(detail));
                } catch (Exception e) {
                    runOnUiThread(() -> APP.showToast(R.string.online_net_error_tip));
                }
            }
        });
    }

    private void bind(BeanDetail detail) {
        // From here on, bookListDetail is the object that save() submits, including each book's
        // temp state.
        bookListDetail = detail;
        totalCount = detail.mBeanUpdate.getTotalBookCount();
        if (nameTv != null) {
            nameTv.setText(detail.mBeanUpdate.mName);
        }
        if (descTv != null) {
            descTv.setText(detail.mBeanUpdate.mDescription);
        }
        // Edit mode is true, so tapping a row does not open the book's page.
        adapter = new DetailBookAdapter(getCoverFragmentManager(), detail.mDetailBookList, this, true, bookListId);
        if (loadMoreView != null) {
            loadMoreView.setAdapter(adapter);
            loadMoreView.setOnLoadMoreListener(loadMoreListener);
        }
        // A missing book list counts as zero loaded items.
        onLoadCount(detail.mDetailBookList == null ? 0 : detail.mDetailBookList.size());
    }

    private void save() {
        // Until bind has run there is nothing to submit; this guard also keeps the presenter,
        // which is created only in requestData, from being used while still null.
        if (bookListDetail == null) {
            return;
        }
        APP.showProgressDialog("");
        presenter.updateBooklistBooks(bookListDetail.mBeanUpdate.mName, bookListDetail.mBeanUpdate.mDescription, bookListDetail,
                new OnHttpsEventListener() {
                    @Override
                    public void onHttpEvent(int event, Object data) {
                        runOnUiThread(() -> {
                            APP.hideProgressDialog();
                            // Only event 5 counts as success: the caller gets RESULT_OK and the
                            // page closes; any other event keeps the page open and shows the error
                            // toast.
                            if (event == 5) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                APP.showToast(R.string.online_net_error_tip);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onItemClick(View view) {
        if (view == noNetView) {
            // Tapping the no-network view hides it and starts the load again.
            noNetView.setVisibility(View.GONE);
            loadData();
        } else if (view.getId() == R.id.booklist_add_book_tv) {
            startAddBook(1, REQUEST_ADD_BOOK);
        } else if (view.getId() == R.id.booklist_save_tv) {
            save();
        }
    }
}
