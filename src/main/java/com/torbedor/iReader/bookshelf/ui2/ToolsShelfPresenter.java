/*
 * Drives a bookshelf tools fragment. It forwards edit-mode and select-all clicks to the fragment
 * and hands item clicks to a ShelfNetHelper. It also sends click analytics events and pairs pause
 * and resume with record-manager notification toggles. Between onCreate and onDestroy it listens
 * for a custom network-change broadcast and re-checks the account state whenever the network is
 * back.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.cihuai.R;
import com.dj.cihuai.dialog.DialogStateManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.ShelfNetHelper;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.json.JSONObject;

public class ToolsShelfPresenter extends FragmentPresenter<ToolsShelfFragment> implements View.OnClickListener {
    /**
     * Created in onCreate, so onItemClick must not be called before that.
     */
    private ShelfNetHelper shelfNetHelper;

    /**
     * Created and registered in onCreate; onDestroy unregisters it with the same fragment context.
     */
    private BroadcastReceiver netChangeReceiver;

    public ToolsShelfPresenter(ToolsShelfFragment view) {
        super(view);
    }

    private void onNetworkAvailable() {
        BaseAccountHandler.checkAccountState();
    }

    private void unregisterNetReceiver(final Context context) {
        if (netChangeReceiver != null) {
            try {
                // Failures such as an unregistered receiver are only printed, so teardown
                // continues.
                context.unregisterReceiver(netChangeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerNetReceiver(final Context context) {
        netChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.torbedor.iReader.net.change".equals(intent.getAction())) {
                    if (isNetworkConnected()) {
                        onNetworkAvailable();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.net.change");
        context.registerReceiver(netChangeReceiver, filter);
    }

    private boolean isNetworkConnected() {
        // A last network type of -1 counts as disconnected; any other value counts as connected.
        return !(DeviceInfor.getLastNetType(APP.getAppContext()) == -1);
    }


    public void onItemClick(final ShelfBook holder) {
        shelfNetHelper.handleItemClick(holder);
    }

    /**
     * Empty or null button and action values are left out of the event, and any exception is
     * swallowed so tracking never affects the caller.
     */
    public void trackClickItem(String itemType, String position, String button, String action) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", itemType);
            jsonObject.put("position", position);

            if (!TextUtils.isEmpty(button))
                jsonObject.put("button", button);

            if (!TextUtils.isEmpty(action))
                jsonObject.put("action", action);

            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {

        }
    }

    public void trackMoreButton(String position, String action) {
        // The caller's position goes into the button field, while the fixed label is sent as the
        // position.
        trackClickItem("button", "更多", position, action);
    }

    public void trackItemPosition(String position) {
        trackClickItem("button", position, null, null);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.Id_edit_move_folder:
            case R.id.delete_view:
                // Both edit buttons must carry an Integer tag, because it is unboxed here and
                // handed to the fragment.
                mView.onEditModeClick((int) v.getTag());
                break;
            case R.id.btn_select:
                mView.selectAll();
                break;
        }
        // Runs after the switch, so every click, including unmatched ids, is reported.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shelfNetHelper = new ShelfNetHelper();
        registerNetReceiver(mView.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the fragment's context again, so it matches the context used to register the
        // receiver.
        unregisterNetReceiver(mView.getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which turns UI notification back on.
        BookshelfManager.getInstance().pauseUpdates();
        ShelfRecordManager.getInstance().disableUiNotify();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().enterPage();
        DialogStateManager.getInstance().resetDialogs();
        ShelfRecordManager.getInstance().enableUiNotify();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }
}
