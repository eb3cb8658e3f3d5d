/*
 * Presenter of LocalBookFragment that runs in one of two modes, chosen from the fragment
 * arguments: a plain local file list, or a wifi book-transfer session. In wifi mode onCreate
 * builds the WifiSendClient and registers a receiver for the transfer broadcasts, onViewCreated
 * attaches the upload-result callback, and onDestroy unregisters the receiver and closes the
 * client, so these depend on running in that order. Broadcasts and client callbacks reach the view
 * only while it is still attached. The resumed flag kept by onResume and onPause decides whether a
 * close is animated.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.DefaultPaths;
import com.dj.cihuai.wifisend.WifiSendClient;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi传书和本地书籍的Presenter
 */
public class WifiSendFragmentPresenter extends FragmentPresenter<LocalBookFragment> {

    /**
     * Exists only when fromWifi is true: created in onCreate and closed in onDestroy.
     */
    private WifiSendClient wifiClient;
    private boolean fromWifi; // 是否是wifi传书服务
    private String serverUrl; // wifi服务的连接
    private boolean serverExited; // wifi服务退出时为true, 用于屏蔽之后的错误提醒

    private WifiSendReceiver wifiReceiver; // 接收来自服务端的信息
    private boolean isResumed; // 标记当前是否在运行状态

    public WifiSendFragmentPresenter(LocalBookFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBookFragment fragment = getView();
        Bundle arguments = fragment.getArguments();
        // Without arguments, fromWifi stays false and serverUrl stays null, so the presenter runs
        // in local mode.
        if (arguments != null) {
            fromWifi = arguments.getBoolean("IS_FROM_WIFISENDBOOK");
            serverUrl = arguments.getString("WIFI_SERVER_URL");
        }
        if (fromWifi) {
            wifiClient = WifiSendClient.newInstance();
            wifiClient.setServerUrl(serverUrl);
            wifiClient.setSendDoneCallback(new SendDoneCallback()); // 发送完成后刷新列表

            // 进入wifi服务后上报埋点
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "directory");
            map.put("page_name", "文件目录");
            map.put("cli_res_type", "show");
            // Tags the event as a display of the file directory page; uploadFiles and
            // trackUploadList send the same page keys with a different cli_res_type.
            BEvent.showEvent(map, true, null);

            // 注册广播
            wifiReceiver = new WifiSendReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_WIFI_SENDING");
            filter.addAction("ACTION_WIFI_SENDING_DATACHANGED");
            filter.addAction("ACTION_WIFI_SENDING_LAST_FAIL");
            filter.addAction("ACTION_WIFI_SERVER_EXIT");
            filter.addAction("ACTION_CLOSE");
            filter.addAction("ACTION_WIFI_SENDING_DUMPEPUB");
            // The filter lists each action that WifiSendReceiver switches on; an action left out
            // here would never reach onReceive.
            filter.setPriority(0);
            ActionManager.registerBroadcastReceiver(wifiReceiver, filter);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (fromWifi) {
            // In wifi mode the path list comes from the server through UploadResultCallback; in
            // local mode the fixed default paths are shown at once.
            wifiClient.setUploadResultCallback(new UploadResultCallback());
        } else { // 显示默认路径
            mView.showPaths(DefaultPaths.path);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fromWifi) {
            // Undoes the registration and the client set up in onCreate; it is guarded by fromWifi
            // because neither exists in local mode.
            ActionManager.unregisterBroadcastReceiver(wifiReceiver);
            wifiClient.close();
        }
    }

    /**
     * 上传文件
     * 
     * @param files
     * @param inDevices 为true时上报上传埋点
     */
    public void uploadFiles(ArrayList<FileIndexItem> files, boolean inDevices) {
        if(inDevices) {
        	ArrayMap<String, String> map = new ArrayMap<>();
            map.put("page_type", "directory");
            map.put("page_name", "文件目录");
            map.put("cli_res_type", "upload");
            BEvent.clickEvent(map, true, null);
        }
        wifiClient.upload(files, inDevices);
    }

    /**
     * 保存文件排序方式
     * 
     * @param sortFileTypeIndex
     */
    public void saveSortType(int sortFileTypeIndex) {
        // The two modes keep separate sort preferences under different keys, so changing one
        // leaves the other alone; loadSortType reads the same pair of keys.
        if(fromWifi) {
            SPHelper.getInstance().setInt("fileSortTypeIndexWifi", sortFileTypeIndex);
        } else {
            SPHelper.getInstance().setInt("fileSortTypeIndex", sortFileTypeIndex);
        }
    }

    /**
     * wifi服务中加载文件列表
     * 
     * @param files
     */
    public void sendFileList(List<FileIndexItem> files) {
        // Does nothing in local mode. It queues the files and then sends them; on success
        // SendDoneCallback refreshes the view's list.
        if(fromWifi) {
            wifiClient.addFiles(files);
            wifiClient.send(new SendDoneCallback());
        }
    }

    /**
     * 上报点击wifi服务"上传列表"的埋点
     */
    public void trackUploadList(){
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("page_type", "directory");
        map.put("page_name", "文件目录");
        map.put("cli_res_type", "upload_list");
        BEvent.clickEvent(map, true, null);
    }

    /**
     * 加载文件排序方式
     * 
     * @param defaultValue
     * @return
     */
    public int loadSortType(int defaultValue) {
        // The initial 0 is always overwritten; defaultValue comes back when the chosen key has no
        // stored value.
        int sortFileTypeIndex = 0;
        if(fromWifi) {
            sortFileTypeIndex = SPHelper.getInstance().getInt("fileSortTypeIndexWifi", defaultValue);
        } else {
            sortFileTypeIndex = SPHelper.getInstance().getInt("fileSortTypeIndex", defaultValue);
        }
        return sortFileTypeIndex;
    }

    /**
     * 是否是wifi传书服务
     * 
     * @return
     */
    public boolean isFromWifi() {
        return fromWifi;
    }

    /**
     * 打开搜索页面
     * @param keyword
     */
	public void openSearch(String keyword) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // The search event is logged with pos "loadbk" before the search plugin opens, and the
        // keyword travels under the "keyWord" key of the bundle.
        map.put("pos", "loadbk");
        BEvent.event("search", map);

        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    public void broadcastClose() {
        // In wifi mode this presenter's own WifiSendReceiver also listens for ACTION_CLOSE, so the
        // sending fragment closes along with the other listeners.
        ActionManager.sendBroadcast(new Intent("ACTION_CLOSE"));
    }

    /*
     *  接收服务返回的更新事件,传回显示事件的界面
     *
     * */
    private class WifiSendReceiver extends ActionObservable.ActionReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isViewAttached()) return; //View已经被回收时, 消息不处理

            String action = intent.getAction();
            switch (action) {
                case "ACTION_WIFI_SENDING":
                    // Missing extras read as 0; for example, a broadcast carrying only current=3
                    // shows 3 of 0 with 0 errors.
                    int current = intent.getIntExtra("current", 0);
                    int total = intent.getIntExtra("total", 0);
                    int error = intent.getIntExtra("error", 0);
                    getView().showProgress(current, total, error);
                    break;

                case "ACTION_WIFI_SERVER_EXIT":
                    serverExited = true;
                    String tips = getView().getResources().getString(R.string.wifi_client_server_exit);
                    getView().showMessage(tips);
                    break;

                case "ACTION_CLOSE":
                    // A fragment in the foreground closes with its animation, while one that is
                    // paused finishes without it.
                    if(isResumed) {
                        getView().finish();
                    } else {
                        getView().finishWithoutAnimation();
                    }
                    break;

                case "ACTION_WIFI_SENDING_LAST_FAIL":
                    // Returns instead of breaking; the effect is the same because nothing follows
                    // the switch.
                    if(serverExited) return;
                    getView().showMessage(intent.getExtras().getString("msg"));
                    break;

                case "ACTION_WIFI_SENDING_DATACHANGED":
                    Bundle bundle = intent.getExtras();
                    // The server's list replaces the shown list directly, unlike SendDoneCallback,
                    // which passes no list at all.
                    List<FileIndexItem> files = (List<FileIndexItem>) bundle.getSerializable("list");
                    getView().updateFileList(files);
                    break;

                case "ACTION_WIFI_SENDING_DUMPEPUB":
                    String message = getView().getResources().getString(R.string.wifi_client_send_dump_epub);
                    Bundle extras = intent.getExtras();
                    ArrayList<FileIndexItem> allItems = (ArrayList<FileIndexItem>) extras.getSerializable("list");
                    ArrayList<FileIndexItem> dumpEpub = (ArrayList<FileIndexItem>) extras.getSerializable("dumpList");
                    // The view gets both the full list and the subset the message refers to, so
                    // its confirm step can act on either.
                    getView().showDumpConfirm(message, allItems, dumpEpub);
                    break;
            }
        }

    }

    /*
    *  发送完成后的回调
    *
    * */
    private class SendDoneCallback implements WifiSendClient.WifiSendCallback<Void> {

        @Override
        public void onSuccess(Void aVoid) {
            if(isViewAttached()) {
                // Runs once per completed send, whether the send was started in onCreate's client
                // setup or by sendFileList.
                getView().updateFileList(null); // 更新本地列表
            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {}

    }

    /**
     * 接收路径列表的回调
     */
    private class UploadResultCallback implements WifiSendClient.WifiSendCallback<List<String>> {

        @Override
        public void onSuccess(List<String> data) {
            if (isViewAttached()) {
                // Copies the server's paths into an array, the same form showPaths gets from
                // DefaultPaths.path in local mode; an empty list shows no paths.
                String[] files = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    files[i] = data.get(i);
                }
                getView().showPaths(files);

            }
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            if (isViewAttached()) {
                // Only a fixed message is shown; errorCode and errorMsg are not passed to the
                // view.
                String string = getView().getResources().getString(R.string.wifi_client_upload_fail_content);
                getView().showMessage(string);
            }
        }

    }

}
