/*
 * Presenter for the bookshelf fragment. onCreate builds the shelf item manager, a user-info
 * request object and a recommendation fetcher, registers a network-change receiver and an account
 * callback, then starts loading user info. User info is requested on a background thread and the
 * result is posted back to the main thread for the view; every shelf reload goes through the
 * fetcher. Regaining the network and an account change both reload user info and the shelf.
 * onResume sends a one-time exposure event for shelf books whose source is 2, and onDestroy undoes
 * the receiver and callback registrations.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.bean.SignInfo;
import com.dj.cihuai.dialog.DialogStateManager;
import com.dj.cihuai.event.HttpRequest;
import com.dj.cihuai.event.SignEvent;
import com.dj.cihuai.model.SignListener;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfFolderManager;
import com.torbedor.iReader.bookshelf.manager.ShelfItemManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookShelfPresenter extends FragmentPresenter<BookShelfFragment>
        implements View.OnClickListener,
        IAccountChangeCallback, SignListener {

    private ShelfItemManager shelfManager;
    private HttpRequest userManager;
    private ShelfRecommendFetcher shelfLoader;
    private BroadcastReceiver networkReceiver;

    public BookShelfPresenter(BookShelfFragment view) {
        super(view);
    }

    private boolean isNetworkAvailable() {
        // A last network type of -1 counts as offline; any other value is treated as connected.
        return DeviceInfor.getLastNetType(APP.getAppContext()) != -1;
    }

    private void refreshOnNetChange() {
        if (isViewAttached()) {
            // User info is requested again only when getCache returns null, but the shelf reloads
            // on every call.
            if (userManager.getCache() == null) {
                loadUserInfo();
            }
            reloadShelf();
        }
        // Runs even when the view is detached, so the account state is still checked after a
        // reconnect.
        BaseAccountHandler.checkAccountState();
    }

    private void registerNetReceiver(Context context) {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only to this app's net-change action, and only when the network now
                // reports as available, so going offline triggers nothing.
                if ("com.torbedor.iReader.net.change".equals(intent.getAction()) && isNetworkAvailable()) {
                    refreshOnNetChange();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.net.change");
        // Registered on the view's context in onCreate; unregisterNetReceiver in onDestroy undoes
        // it on the same view's context.
        context.registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetReceiver(Context context) {
        if (networkReceiver != null) {
            try {
                // Android throws if the receiver is not registered; the exception is printed and
                // swallowed so onDestroy continues.
                context.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // The move-folder and delete buttons both pass their tag to onEditModeClick, so each must
        // carry an Integer tag or the cast throws.
        if (id == R.id.Id_edit_move_folder) {
            mView.onEditModeClick((Integer) v.getTag());
        } else if (id == R.id.btn_select) {
            mView.selectAll();
        } else if (id == R.id.delete_view) {
            mView.onEditModeClick((Integer) v.getTag());
        }
        // Reached for every click, including ids matched by none of the branches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void trackClick(String position) {
        // Any exception while building or sending the event is caught and ignored, so tracking
        // never interrupts the caller.
        try {
            JSONObject data = new JSONObject();
            data.put("item_type", "button");
            data.put("position", position);
            MineRely.sensorsTrack("click_Item", data);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same event name as trackClick, but with a fixed position label and extra button
     * and action fields.
     */
    public void trackMoreClick(String button2, String action) {
        try {
            JSONObject data = new JSONObject();
            data.put("item_type", "button");
            data.put("position", "更多");
            data.put("button", button2);
            data.put("action", action);
            MineRely.sensorsTrack("click_Item", data);
        } catch (Exception e) {
        }
    }

    public void addShelfItem(ShelfBook book) {
        // shelfManager is only assigned in onCreate, so this must not be called before it.
        shelfManager.addItem(book);
    }

    public void reloadShelf() {
        // The null check lets this run before onCreate has created the fetcher.
        if (shelfLoader != null) {
            shelfLoader.fetch();
        }
    }

    @Override
    public void onCreate(Bundle saveState) {
        super.onCreate(saveState);
        // The request object is created before loadUserInfo runs, because its background task does
        // nothing while userManager is null.
        Account.getInstance().addAccountChangeCallback(this);
        shelfManager = new ShelfItemManager();
        userManager = new HttpRequest();
        shelfLoader = new ShelfRecommendFetcher(this);
        registerNetReceiver(mView.getContext());
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetReceiver(mView.getContext());
        Account.getInstance().removeAccountChangeCallback(this);
    }

    @Override
    public void onLoading() {
        if (isViewAttached()) {
            getView().showLoading();
        }
    }

    public void loadUserInfo() {
        // The request runs on the background executor; its callback hops to the main handler and
        // drops the result if mView is gone by then.
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (userManager != null) {
                    userManager.request(new HttpRequest.OnCallBack() {
                        @Override
                        public void onCallBack(SignEvent event) {
                            // results are delivered to the view on the main thread
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null) {
                                        mView.onSignEvent(event);
                                    }
                                }
                            });
                        }
                    }, false);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // UI notifications from the record manager are off while paused and turned back on in
        // onResume.
        BookshelfManager.getInstance().onPause();
        ShelfRecordManager.getInstance().disableUiNotify();
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogStateManager.getInstance().refresh();
        ShelfRecordManager.getInstance().enableUiNotify();
        getView().enterPage();
        // Runs on every resume but reports only once per presenter instance.
        reportExposure();
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
    }

    /**
     * Set before the database query, so an empty shelf still counts as reported and later resumes
     * do not retry.
     */
    private boolean hasTrackedExposure = false;

    public void reportExposure() {
        if (hasTrackedExposure) {
            return;
        }
        hasTrackedExposure = true;
        ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
        if (books == null || books.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        boolean hasOpt = false;
        int optBookId = 0;
        // Example: books with source 2 and ids 11 and 25 give cli_res_id "11,25" and leave
        // optBookId at 25, the last matching book.
        for (int i = 0; i < books.size(); i++) {
            BookItem book = books.get(i);
            if (book.mBookSrc == 2) {
                sb.append(hasOpt ? "," : "").append(book.mBookID);
                optBookId = book.mBookID;
                hasOpt = true;
            }
        }
        if (hasOpt) {
            EventMapData send = new EventMapData();
            send.page_type = "bookshelf";
            send.page_name = "书架页";
            send.cli_res_type = "expose";
            send.cli_res_id = sb.toString();
            SimpleArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("book_type", "1");
            // Only the last matching book decides the activity type; if it is not limited-free, an
            // empty string is sent.
            ext.put("activity_type", ShelfFolderManager.getInstance().isLimitedFree(String.valueOf(optBookId)) ? "限免" : "");
            send.ext = ext;
            Util.showEvent(send);
        }
    }

    @Override
    public void onSignInfo(SignInfo signInfo) {
        getView().showSignInfo(signInfo);
    }

    public void onShelfRefresh() {
        if (shelfLoader != null) {
            // Resets the fetcher rather than fetching, unlike reloadShelf.
            shelfLoader.reset();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First shelf load, once the fragment's view exists.
        reloadShelf();
    }

    @Override
    public boolean onBeforeAccountChange(String uid, String token) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String uid, String token) {
        // The broadcast and both reloads run before the return value is chosen, so they happen on
        // every account change.
        ReadTimeHelper.getInstance().sendUpdateBroadcast();
        loadUserInfo();
        reloadShelf();
        // Example: uid "a" with token "b" returns true only when no account is logged in; when uid
        // equals token the result is true.
        if (TextUtils.isEmpty(uid) || !uid.equals(token)) {
            return !Account.getInstance().isLoggedIn();
        }
        return true;
    }

}
