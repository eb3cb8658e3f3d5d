/*
 * Drives a paged list of books with update reminders for SubscribeListFragment, fetching pages
 * through SubscribeFetcher and pushing results to the view. onCreate reads the list type from the
 * fragment arguments, onViewCreated starts the first load, onRefresh replaces the cached list and
 * loadNextPage appends to it. Subscribing needs system notifications; when they are off, a dialog
 * opens notification settings and stores the item and callback so onResume can finish the
 * subscription when the user comes back. Single toggles notify the view listener and send an
 * analytics event, while bulk toggles rewrite every cached item's status and redraw the list.
 */
package com.dj.cihuai.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.dj.cihuai.manager.SubscribeFetcher;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.bookshelf.item.SubscribeItem;
import com.torbedor.iReader.bookshelf.item.SubscribeList;
import com.torbedor.iReader.bookshelf.ui.SubscribeListFragment;
import com.torbedor.iReader.bookshelf.ui.view.ReminderDialogView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

import org.json.JSONObject;

public class SubscribeListPresenter extends FragmentPresenter<SubscribeListFragment> {

    /**
     * Last list shown: null until the first successful refresh, replaced by onRefresh and extended
     * by loadNextPage.
     */
    private SubscribeList subscribeList;
    /**
     * Set by markNeedRefresh and consumed once in onResume, which scrolls to the top and reloads.
     */
    private boolean needRefresh;
    /**
     * Set only when the user confirms the dialog; onResume reads it once and clears it, and clears
     * pendingItem and pendingCallback on every resume.
     */
    private boolean pendingSubscribe;
    private SubscribeItem pendingItem;
    private SubscribeFetcher.ResultCallback<Integer> pendingCallback;
    /**
     * List type from the fragment arguments; 0 selects the followed-books empty text, any other
     * value the serialized-books text.
     */
    private int type;
    private SubscribeFetcher repository = new SubscribeFetcher();
    /**
     * Static, so one reference is shared by every presenter instance and a second dialog is not
     * opened while one is showing; the dismiss listener resets it.
     */
    private static Dialog dialog;

    public SubscribeListPresenter(SubscribeListFragment view) {
        super(view);
    }

    /**
     * Does nothing if a dialog is already showing or no activity is attached; onConfirm runs only
     * after the user taps ensure and the settings page has been opened.
     */
    private void showNotificationDialog(Runnable onConfirm) {
        if (dialog != null && dialog.isShowing())
            return;

        Activity activity = getActivity();
        if (activity == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ReminderDialogView view = new ReminderDialogView(activity);
        view.setListener(new  ReminderDialogView.Listener() {
            @Override
            public void onCancel() {
                // Dismissing fires the dismiss listener, which clears the static reference; the
                // list is then redrawn from the unchanged item data.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // ✅ 取消后刷新
                if (isViewAttached()) {
                    getView().notifyDataSetChanged();
                }
            }

            @Override
            public void onEnsure() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Read again because the fragment may have detached while the dialog was open;
                // with no activity, neither settings nor onConfirm runs.
                Activity activity = getActivity();
                if (activity == null) return;

                MineRely.gotoNotificationSet(activity);

                if (onConfirm != null) {
                    // Runs as soon as settings are opened, not on return; the callback only
                    // records pending state, which onResume acts on later.
                    onConfirm.run(); // 去开通完成后再执行订阅
                }
            }
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // A back press goes through this cancel listener rather than the view's onCancel, so it
        // needs its own redraw.
        dialog.setOnCancelListener(d -> {
            if (isViewAttached()) {
                getView().notifyDataSetChanged();
            }
        });

        // Every dismissal path resets the static reference, so the next call can show a new
        // dialog.
        dialog.setOnDismissListener(d ->SubscribeListPresenter.dialog = null);
        dialog.show();

        // The local variable shadows the static field, hence the qualified name; it is assigned
        // after show().
        SubscribeListPresenter.dialog = dialog;

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 80% of the display, e.g. 1080 px gives 864; height wraps the content and
            // the window background is transparent, so only the custom view's drawing shows.
            params.width = (int) (PluginRely.getDisplayWidth() * 0.8f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.45f; // 遮罩透明度
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * forceLoading only decides whether the loading view is shown first; the fetch always starts
     * again from page 1.
     */
    public void autoRefresh(boolean forceLoading) {
        if (!isViewAttached()) return;
        if (forceLoading) {
            getView().showRefreshView();
        }
        onRefresh();
    }

    public void loadMore() {
        if (!isViewAttached()) return;
        loadNextPage();
    }

    public CharSequence getEmptyText() {
        if (type == 0)
            return "目前暂无追更书籍哟~";
        else
            return "书架中暂无连载书籍呦~";
    }

    // 公共方法
    public void loadNextPage(){
        // Requests the page after the last loaded one and appends its items to the cached list, so
        // a successful onRefresh must have set subscribeList first.
        repository.fetch(type, subscribeList.getPage() + 1, new SubscribeFetcher.PageCallback<SubscribeList>() {
            @Override
            public void onSuccess(SubscribeList newData) {
                // The counter follows the page the server reports, so the next call asks for the
                // page after it.
                subscribeList.setPage(newData.getPage());
                subscribeList.getItems().addAll(newData.getItems());
                getView().showListView(subscribeList, true, false);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                if (!isViewAttached()) {
                    return;
                }
                // true marks the failure as coming from load-more, while a refresh failure passes
                // false.
                getView().showErrorView(true);
            }

        });
    }

    /**
     * Only records the need; the reload happens on the next onResume.
     */
    public void markNeedRefresh() {
        needRefresh = true;
    }

    public void loadMoreIfAttached() {
        if (!isViewAttached()) return;
        loadNextPage();
    }

    /**
     * Acts only on items with status 1, the value enableAllReminders sets; null items and any
     * other status are ignored. The caller's callback gets the server result, and on success the
     * view listener is notified.
     */
    public void unsubscribeItem(SubscribeItem item, final SubscribeFetcher.ResultCallback<Integer> callback) {
        if (item == null) return;
        if (item.status != 1) return;

        repository.unsubscribeBook(item.getBookId(), new SubscribeFetcher.ResultCallback<Integer>() {
            @Override
            public void onError(Integer obj, int code, String msg) {
                if (callback != null) callback.onError(obj, code, msg);
            }
            @Override
            public void onSuccess(Integer obj) {
                if (callback != null) callback.onSuccess(obj);
                if (isViewAttached()) {
                    mView.notifyListener();
                }
            }
        });
        //埋点上报
        try {
            // The off event is sent right after the request starts, whatever its outcome; JSON
            // errors are swallowed so tracking cannot break the toggle.
            JSONObject json = new JSONObject();
            json.put("item_id", String.valueOf(item.getBookId()));
            json.put("switch_status", "off");
            json.put("item_type", "book");
            json.put("reminder_entrance", "书架更新订阅列表");
            SensorsDataHelper.trackEvent2("update_reminder", json);
        } catch (Exception ignored) {}
    }

    /**
     * On success every cached item gets status 1 and the current page is passed back to
     * refreshPage before redrawing; failure only shows a toast.
     */
    public void enableAllReminders() {
        repository.subscribeAll(new SubscribeFetcher.ResultCallback<List<String>>() {
            @Override
            public void onError(List<String> obj, int code, String msg) {
                PluginRely.showToast("开启全部失败");
            }

            @Override
            public void onSuccess(List<String> bookIds) {
                if (subscribeList != null && subscribeList.getItems() != null) {
                    for (SubscribeItem item : subscribeList.getItems()) {
                        item.status = 1;
                    }
                    subscribeList.refreshPage(subscribeList.getPage());
                }
                // The flags false, true appear only in the two bulk toggles here; refresh passes
                // false, false and load-more true, false.
                getView().showListView(subscribeList, false, true);
            }
        });
    }

    /**
     * Mirror of enableAllReminders that sets status 2, the value unsubscribeItem does not act on,
     * through a PageCallback.
     */
    public void disableAllReminders() {
        repository.unsubscribeAll(new SubscribeFetcher.PageCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (subscribeList != null && subscribeList.getItems() != null) {
                    for (SubscribeItem item : subscribeList.getItems()) {
                        item.status = 2;
                    }
                    subscribeList.refreshPage(subscribeList.getPage());
                }
                getView().showListView(subscribeList, false, true);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                PluginRely.showToast("取消全部失败");
            }
        });
    }

    // onRefresh是公共方法，用于下拉刷新
    public void onRefresh() {
        // Always loads page 1 and replaces the cached list, dropping pages that loadNextPage
        // added.
        repository.fetch(type, 1, new SubscribeFetcher.PageCallback<SubscribeList>() {
            @Override
            public void onSuccess(SubscribeList data) {
                if (!isViewAttached()) {
                    return;
                }
                getView().showListView(data, false, false);
                // Assigned only while attached, so a reply that arrives after detach keeps the old
                // list.
                subscribeList = data;
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                if (!isViewAttached()) {
                    return;
                }
                getView().showErrorView(false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取SubscribeList的type
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    public void clickToRefresh() {
        if (!isViewAttached()) {
            return;
        }
        // Unlike pullDownToRefresh, this shows the loading view before fetching.
        autoRefresh(true);
    }

    public void pullDownToRefresh() {
        if (!isViewAttached()) {
            return;
        }
        onRefresh();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 首次加载
        autoRefresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending forced refresh wins: it clears pendingSubscribe, so the stored item is not
        // subscribed on this resume.
        if (needRefresh) {
            needRefresh = false;
            pendingSubscribe = false;
            if (isViewAttached()) {
                getView().getRecyclerView().scrollToPosition(0);
            }
            autoRefresh(true); // 强制刷新
        }

        // ✅ 从设置页返回后，判断是否开通，若已开通则继续订阅逻辑
        if (pendingSubscribe ) {
            pendingSubscribe = false;
            // Checked again because the user may leave settings without enabling notifications; in
            // that case the list is redrawn from the item data.
            if (MineRely.isNotificationEnabled(getActivity()) && pendingItem != null) {
                subscribeItem(pendingItem, pendingCallback);
            }else  if (isViewAttached()) {
                getView().notifyDataSetChanged(); // ✅ 未开启提醒：恢复视图状态
            }
        }
        // Cleared on every resume, so a stored subscription is tried at most once.
        pendingItem = null;
        pendingCallback = null;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null when detached, and showNotificationDialog stops on that null.
     */
    public Activity getActivity(){
        if (isViewAttached()){
            return this.getView().getActivity();
        }
        return null;
    }
    /**
     * Skips null items and items already at status 1. With notifications on, it subscribes at once
     * and notifies the view on success; otherwise it shows the dialog, and confirming stores the
     * item and callback for onResume.
     */
    public void subscribeItem(SubscribeItem item, final SubscribeFetcher.ResultCallback<Integer> callback) {
        if (item == null) return;
        if (item.status == 1) return;

        boolean isSub =MineRely.isNotificationEnabled(getActivity());
        if (isSub){
            repository.subscribeBook(item.getBookId(), new SubscribeFetcher.ResultCallback<Integer>() {

                @Override
                public void onError(Integer obj, int code, String msg) {
                    if (callback != null) callback.onError(obj, code, msg);
                }

                @Override
                public void onSuccess(Integer obj) {

                    if (callback != null) callback.onSuccess(obj);
                    if (isViewAttached()) {
                        mView.notifyListener();
                    }
                }
            });

        } else{
            showNotificationDialog(() -> {
                pendingSubscribe = true;
                pendingItem = item;
                pendingCallback = callback;
            });

        }
        // The on event is sent on both branches, including when only the dialog was shown and no
        // request started; JSON errors are swallowed.
        try {
            JSONObject json = new JSONObject();
            json.put("item_id", String.valueOf(item.getBookId())); // 商品ID
            json.put("switch_status", "on"); // 开关状态
            json.put("item_type", "book"); // 类型：book
            json.put("reminder_entrance", "书架更新订阅列表"); // 来源页面
            SensorsDataHelper.trackEvent2("update_reminder", json);
        } catch (Exception ignored) {}
    }



}
