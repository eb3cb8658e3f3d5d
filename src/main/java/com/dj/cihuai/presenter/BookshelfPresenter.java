/*
 * Presenter for the bookshelf fragment, wiring account changes, network broadcasts, sign-in data
 * loading, banner display, analytics events and click routing to the view. onCreate registers the
 * account callback, builds the banner manager and the HttpRequest, registers the net-change
 * receiver and starts the first load, so it must run before any method that uses those objects.
 * Loaded sign data always travels from a background executor to the main handler and then to the
 * view's onUpate. Banner display reads bannerCache, which the album callback fills, and the
 * needRefresh flag chooses fresh or cached display info. onDestroy undoes the receiver and
 * callback registrations.
 */
package com.dj.cihuai.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.event.HttpRequest;
import com.dj.cihuai.event.SignEvent;
import com.dj.cihuai.event.WelfareCallback;
import com.dj.cihuai.dialog.DialogStateManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.bean.ShelfAlbumCarousel;
import com.torbedor.iReader.bookshelf.bean.AlbumDisplayInfo;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.ShelfFolderManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.ShelfBannerManager;
import com.torbedor.iReader.bookshelf.ui.BaseFAVFragment;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.privilege.PrivilegeCallback;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookshelfPresenter extends FragmentPresenter<BaseFAVFragment> implements View.OnClickListener, IAccountChangeCallback {
    /**
     * Stays null until registerNetReceiver runs in onCreate, and unregisterNetReceiver checks for
     * that null.
     */
    private BroadcastReceiver bookshelfReceiver;
    private ShelfBannerManager bannerManager;
    /**
     * Created in onCreate. getWelfareInfo and loadBannerData guard against null, but onNetChanged
     * and the welfare_tv click call it directly, so they depend on onCreate having run.
     */
    private HttpRequest welfareManager;
    private final String bannerKey = "shelf_banner_key";
    /**
     * Set on the first reportBookExpose call, before the database query, so an empty shelf still
     * counts as reported for this presenter instance.
     */
    private boolean exposeReported = false;

    public BookshelfPresenter(BaseFAVFragment view) {
        super(view);
    }

    /**
     * A last network type of -1 means no connection, and any other value counts as available.
     */
    private boolean isNetworkAvailable(){
        int netType = DeviceInfor.getLastNetType(APP.getAppContext());
        return netType != -1;
    }

    private void onNetChanged() {
        // Reloads sign data only while the view is attached and no sign event has been loaded yet,
        // while the account state is checked on every network recovery.
        if (isViewAttached() && welfareManager.getSignEvent()==null) {
            loadBannerData();
        }
        BaseAccountHandler.checkAccountState();
    }

    /**
     * 注册网络变化的广播
     *
     * @param context 上下文
     */
    private void registerNetReceiver(Context context) {
        // Reacts only to the app's net-change action and only when a network is present, so losing
        // the connection triggers nothing.
        bookshelfReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.torbedor.iReader.net.change".equals(intent.getAction())) {
                    if (isNetworkAvailable()) {
                        onNetChanged();
                    }
                }
            }
        };
        IntentFilter intentF = new IntentFilter();
        intentF.addAction("com.torbedor.iReader.net.change");
        // The fragment's context is used here and again in onDestroy, so both calls target the
        // same receiver registration.
        context.registerReceiver(bookshelfReceiver, intentF);

    }

    private void unregisterNetReceiver(Context context) {
        if (bookshelfReceiver != null) {
            // Any exception from unregistering, such as a receiver that was never registered, is
            // printed and swallowed.
            try {
                context.unregisterReceiver(bookshelfReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 点击神策定位埋点
     *
     * @param position 运营位位置
     */
    public void trackClickContent(String position) {
        // Any failure while building or sending the event is swallowed silently, and
        // trackGetContent and trackItemClick below handle failures the same way.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            SensorsDataHelper.trackEvent2("click_bookshelf_content", jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * 数据呈现埋点
     *
     * @param count    数量
     * @param position 运营位位置
     */
    public void trackGetContent(int count, String position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content_number", count);
            jsonObject.put("position", position);
            SensorsDataHelper.trackEvent2("get_bookshelf_content", jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * 上报书架书籍曝光，每个实例只上报一次
     */
    public void reportBookExpose() {
        if (exposeReported){
            return;
        }
        exposeReported=true;
        // Every book in the local database is read; a null or empty result ends the report with
        // nothing sent.
        ArrayList<BookItem> bookItems = DBAdapter.getInstance().queryALLBook();
        if (bookItems == null || bookItems.size() == 0) {
            return;
        }
        boolean hasBookShow = false;
        StringBuilder bookSB = new StringBuilder();
        int freeBookId=0;
        for (int i = 0; i < bookItems.size(); i++) {
            BookItem bookItem = bookItems.get(i);
            // Only books whose mBookSrc is 2 are reported, with their ids joined by commas. For
            // example, ids 5 and 9 give "5,9". freeBookId ends up holding the last matching id.
            if (bookItem.mBookSrc == 2) {
                bookSB.append(hasBookShow ? "," : "");
                hasBookShow = true;
                bookSB.append(bookItem.mBookID);
                freeBookId=bookItem.mBookID;
            }
        }
        if (hasBookShow) {
            EventMapData mapData = new EventMapData();
            mapData.page_type = "bookshelf";
            mapData.page_name = "书架页";
            mapData.cli_res_type = "expose";
            mapData.cli_res_id = bookSB.toString();
            ArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("book_type", "1");
            // The limited-free label is decided from the last matching book only, and is empty
            // when that book is not limited free.
            ext.put("activity_type", ShelfFolderManager.getInstance().isLimitedFree(String.valueOf(freeBookId)) ? "限免":"");
            mapData.ext = ext;
            Util.showEvent(mapData);
        }
    }

    public void trackCldButton() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("tg", "0");
        BEvent.event("cldButton", map);
    }

    @Override
    public boolean onBeforeAccountChange(String fromUid, String toUid) {
        // Nothing happens before the switch, and the method always returns false.
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String fromUid, String toUid) {
        // Read time and sign data are reloaded on every switch. When fromUid is empty or differs
        // from toUid, the banner is cleared and refreshed, and a logged-in account also sets
        // CloudFragment.sAccountChanged and returns false. For example, "" to "123" while logged
        // in returns false, and "a" to "a" returns true.
        ReadTimeHelper.getInstance().reload();
        loadBannerData();
        if (TextUtils.isEmpty(fromUid) || !fromUid.equals(toUid)){
            clearBanner();
            refreshBanner();
                if (Account.getInstance().hasLogin()){
                CloudFragment.sAccountChanged=true;
                return false;
            }
        }
        return true;
    }

    public SignEvent getWelfareInfo() {
        if (welfareManager != null) {
            return welfareManager.getSignEvent();
        } else {
            return null;
        }
    }

    /**
     * Filled by albumAllback.onSuccess and read by getCurrentBanner; it starts with no albums.
     */
    ShelfAlbumCarousel bannerCache=new ShelfAlbumCarousel();
    public AlbumDisplayInfo getCurrentBanner() {
        // An empty album list yields null, which onResume takes as a reason to call refreshBanner
        // again.
        if (bannerCache.albums.size()==0){
            return null;
        }
        // The flag is cleared before the fresh info is returned, so only the first call after it
        // is set uses getDisplayInfo and later calls get the cached info.
        if (isNeedRefresh()){
            setNeedRefresh(false);
            return bannerCache.getDisplayInfo();
        }
        return bannerCache.getCachedDisplayInfo();
    }

    private boolean needRefresh;

    public void clearBanner() {

    }

    public void refreshBanner() {

    }

    /**
     * 书架广告位是否显示
     */
    public boolean shouldShowBanner(){
        return false;
    }
    public void loadBannerData() {
        // The request runs on the background executor, and its result is posted to the main
        // handler so onUpate runs on the UI thread. The view is checked again there because it may
        // have gone away meanwhile.
        BackgroundTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (welfareManager != null) {
                    welfareManager.loadSignEvent(new WelfareCallback() {
                        @Override
                        public void onSignEventLoaded(final SignEvent signEvent) {
                            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                            if (mView!=null){
                                                mView.onUpate(signEvent);
                                            }
                                }
                            });
                        }
                    }, false);
                }
            }
        });
    }
    public void addBannerItem(ShelfBook shelfBook){
        // bannerManager is created in onCreate, so this must not be called before it.
        bannerManager.add(shelfBook);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both managers are created before the receiver is registered and before loadBannerData
        // runs, because both of those paths read welfareManager.
        Account.getInstance().addAccountChangeCallback(this);
        bannerManager = new ShelfBannerManager();
        welfareManager = new HttpRequest();
        registerNetReceiver(mView.getContext());
        loadBannerData();
        clearBanner();
        refreshBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This reverses the receiver and account-callback registrations made in onCreate.
        unregisterNetReceiver(mView.getContext());
        Account.getInstance().removeAccountChangeCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This mirrors onResume by hiding the cloud sync guide, pausing the record manager and
        // stopping the banner from turning.
        BookshelfManager.getInstance().hideCloudSyncGuide();
        ShelfRecordManager.getInstance().onPause();
        if (mView!=null){
            mView.changeBannerTurningStatus(false);
        }
    }

    public void trackItemClick(String position) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "button");
            jsonObject.put("position", position);
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DialogStateManager.getInstance().refresh();
        ShelfRecordManager.getInstance().onResume();
        mView.changeBannerTurningStatus(true);
        // The guide delay depends on the grid's scroll offset: beyond ten image heights it is 800
        // ms, any other non-zero offset gives 500 ms, and zero shows it at once. With an image
        // height of 200, an offset of 2500 waits 800 ms and an offset of 300 waits 500 ms.
        if (SPHelper.getInstance().getBoolean("KEY_CLOUD_SYNC_GUIDE", false)) {
            int delayed = 0;
            int scrollOffset = getView().getGridViewScrollOffset();
            if (scrollOffset > 10 * BookImageView.mImageViewHeight) {
                delayed = 800;
            } else if (scrollOffset != 0) {
                delayed = 500;
            }
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookshelfManager.getInstance().showCloudSyncGuide();
                }
            }, delayed);

        }
        // Only the first resume of this instance reports book exposure, because of exposeReported.
        reportBookExpose();
        if (isViewAttached()&&getCurrentBanner()==null){ //再次加载一次数据
            refreshBanner();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                this.mView.selectAll();
                break;
            case R.id.Id_edit_move_folder:
            case R.id.delete_view://编辑下子页面的移除按钮
                // Edit-mode buttons must carry an Integer tag, which is passed straight to the
                // view.
                this.mView.onEditModeClick((Integer) v.getTag());
                break;
            case R.id.Id_shelf_top_time_btn:
            case R.id.Id_shelf_top_time_btn_bg:
                this.mView.jumpToWelfare();
                break;
            case R.id.welfare_tv:
                this.mView.onClickSign(welfareManager.getSignEvent());
                break;
            default:
                break;
        }
        // Every click, whatever its id, is reported to the auto-track helper after it has been
        // handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Set false when albums arrive, and consumed by getCurrentBanner.
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh(){
        return this.needRefresh;
    }

    private PrivilegeCallback<ArrayList<IMultiData>> multiData;
    /**
     * On success, albums are stored in bannerCache and needRefresh is cleared on the calling
     * thread, and only the UI update is posted to the main handler. On failure the same UI update
     * is posted with the cache unchanged, so the view redraws whatever the cache already holds.
     */
    private PrivilegeCallback albumAllback=new PrivilegeCallback<ArrayList<IMultiData>>(){
        @Override
        public void onSuccess(final ArrayList<IMultiData> tuple2) {
            bannerCache.setAlbums(tuple2);
            setNeedRefresh(false);
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyAlbumLoaded();
                }
            });
        }

        @Override
        public void onFailed(int i, final String s) {
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyAlbumFailed();
                }
            });
        }

        private void notifyAlbumLoaded() {
            // The cast view is updated only while still attached, since the post may run after the
            // fragment is gone.
            if (isViewAttached()){
                ((BaseFAVFragment)mView).updateAlbumUi();
            }
        }

        private void notifyAlbumFailed() {
            if (isViewAttached()){
                ((BaseFAVFragment)mView).updateAlbumUi();
            }
        }
    };

}
