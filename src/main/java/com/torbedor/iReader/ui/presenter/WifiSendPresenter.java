/*
 * Tracks files that remote devices announce for Wi-Fi transfer and imports each file as it
 * arrives. The receiver registered in onCreate and unregistered in onDestroy maintains
 * deviceFileMap, which maps a device key to its pending file names. A file-list broadcast replaces
 * a device's list. A received file is imported, announced by message, and removed from its
 * sender's list. hasNoReceivedFiles reports whether any names remain pending.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dj.cihuai.FileImporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.ui.activity.WifiSendActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WifiSendPresenter extends BasePresenter<WifiSendActivity> {
    /**
     * No key ever maps to an empty list, because both helpers drop a device whose list becomes
     * empty.
     */
    private HashMap<String, ArrayList<String>> deviceFileMap = new HashMap<>();

    public WifiSendPresenter(WifiSendActivity view) {
        super(view);
    }

    /**
     * Example: device A has pending files [x, y]. Removing x leaves [y]; removing y empties the
     * list and deletes A. An unknown device is ignored.
     */
    private void removeDeviceFile(String device, String bookName) {
        ArrayList<String> tempList = deviceFileMap.get(device);
        if (tempList != null) {
            tempList.remove(bookName);
            if (tempList.size() == 0) {
                deviceFileMap.remove(device);
            }
        }
    }

    private void updateDeviceFileList(String device, ArrayList<String> list) {
        if (list != null && !list.isEmpty()) {
            deviceFileMap.put(device, list);
        } else {
            deviceFileMap.remove(device);
        }
    }

    /**
     * Sums the list sizes across all devices; returns true when nothing is pending, including when
     * no device is known.
     */
    public boolean hasNoReceivedFiles() {
        int len = 0;
        for (ArrayList<String> list : deviceFileMap.values()) {
            len += list.size();
        }
        return len == 0;
    }

    public void onCreate(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WIFI_RECEIVE_FILE");
        filter.addAction("ACTION_WIFI_RECEIVE_FILELIST");
        ActionManager.registerBroadcastReceiver(actionReceiver, filter);
    }

    public void onDestroy() {
        ActionManager.unregisterBroadcastReceiver(actionReceiver);
    }

    private ActionObservable.ActionReceiver actionReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context ctx, Intent in) {
            // Broadcasts that arrive after the view is gone are ignored.
            if (getView() == null) return;
            String action = in.getAction();
            switch (action) {
                case "ACTION_WIFI_RECEIVE_FILE":
                    FileImporter importer = new FileImporter();
                    String path = in.getStringExtra("file");
                    FileItem fileItem = new FileItem(new File(path));
                    fileItem.mSelected = true;

                    importer.importFile(fileItem, true, false);
                    // After the import, message 213 carries the imported file's name to the
                    // app-wide handler.
                    android.os.Message msg = new android.os.Message();
                    msg.what = 213;
                    msg.obj = fileItem.mFileName;
                    APP.sendMessage(msg);

                    String senderHost = in.getStringExtra("device");
                    String bookToRemovePath = in.getStringExtra("clientFileName");
                    String sendName = in.getStringExtra("fileName");

                    // The pending entry is removed by the client-side file name, while the view is
                    // given the sender's file name.
                    removeDeviceFile(senderHost, bookToRemovePath);
                    getView().notifyBookReceived(sendName);
                    break;
                case "ACTION_WIFI_RECEIVE_FILELIST":
                    String key = in.getStringExtra("device");
                    ArrayList<String> list = in.getStringArrayListExtra("list");
                    // A null or empty list removes the device instead of storing an empty entry.
                    updateDeviceFileList(key, list);
                    break;
                case "ACTION_WIFI_CLIENT_EXIT":
                    String device = in.getStringExtra("device");
                    // Drops the device's whole pending list in one step.
                    deviceFileMap.remove(device);
                    break;
            }
        }
    };
}
