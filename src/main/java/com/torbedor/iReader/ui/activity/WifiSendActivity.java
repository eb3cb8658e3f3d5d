/*
 * Runs the Wi-Fi book transfer screen. It switches between a no-Wi-Fi panel and a panel showing an
 * HTTP address built from the Wi-Fi connection's IP, and it starts the transfer panel's upload
 * whenever a usable address exists. Network state is read once during creation and again on each
 * custom net-change broadcast; both paths go through updateNetworkState. When a book arrives, a
 * receive indicator expands over the toolbar title and slides each file name in, queuing names
 * that arrive during an animation. Message 214 collapses the indicator four seconds after a slide,
 * but only once the presenter reports no received files. onDestroy unregisters the receiver,
 * releases the panel, and cancels pending messages and animators.
 */
package com.torbedor.iReader.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.dj.cihuai.wifi.WifiTransferPanel;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.WifiSendPresenter;
import com.torbedor.iReader.ui.view.BaseView;

import java.net.SocketException;
import java.util.LinkedList;
import java.util.List;

/**
 * WIFI 传书等待界面
 */
public class WifiSendActivity extends ActivityBase implements BaseView<WifiSendPresenter> {

    /**
     * Values passed to updateNetworkState; any other int leaves every view unchanged.
     */
    public static final int WIFI_DISCONNECTED = 0;
    public static final int WIFI_CONNECTED = 1;

    /**
     * Shown when no usable Wi-Fi address exists; updateNetworkState always makes it and
     * sendBookLayout mutually exclusive.
     */
    public RelativeLayout noWifiLayout;
    public RelativeLayout sendBookLayout;
    public TextView noWifiTextView;
    /**
     * Wifi传书服务地址
     */
    public TextView httpAddressView;

    /**
     * Hidden while the receive indicator occupies the toolbar, and made visible again on the last
     * frame of the collapse animation.
     */
    private TextView titleView;
    //收到文件的指示
    private View receiveLayout;
    private TextView copyButton;
    /**
     * Non-null from the start of a file-name slide until its end callback, so notifyBookReceived
     * can tell whether to queue a name.
     */
    private AnimatorSet slideAnimatorSet;
    /**
     * Set while the expand animation runs and nulled on its final frame.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * Names that arrived during an animation, kept first-in first-out; created on first use and
     * drained one per slide end.
     */
    private List<String> pendingFileNames;

    /**
     * Turns each net-change broadcast into a Wi-Fi state: net type 3 counts as connected, any
     * other value as disconnected.
     */
    private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.E("wifiTest", "onReceive aa:");
            if (intent.getAction().equals("com.torbedor.iReader.net.change")) {
                int type = Device.getNetType() == 3 ? WIFI_CONNECTED : WIFI_DISCONNECTED; // wifi连接
                updateNetworkState(type);
            }
        }
    };
    private WifiSendPresenter presenter;

    /**
     * Swallows the exception that unregisterReceiver throws for a receiver that was never
     * registered, for example when registration failed, so teardown continues.
     */
    private void unregisterNetReceiver() {
        try {
            unregisterReceiver(netChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before initNetworkState, because updateNetworkState sets visibility and text on the
     * views bound here.
     */
    private void initView() {
        noWifiLayout = (RelativeLayout) findViewById(R.id.linWifiNotConnect);
        sendBookLayout = (RelativeLayout) findViewById(R.id.wifi_pc_sendbook);

        noWifiTextView = (TextView) findViewById(R.id.httpip_no_wifi);
        httpAddressView = (TextView) findViewById(R.id.httpip);

        receiveLayout = findViewById(R.id.wifi_receive_layout);
        copyButton = (TextView) findViewById(R.id.copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The toast appears only when the copy succeeds; the click event is reported
                // either way.
                if (Util.copyText(httpAddressView.getText()))
                    APP.showToast(getResources().getString(R.string.copy_success));

                //神策上报
                ArrayMap<String, String> data = new ArrayMap<>();
                data.put("page_type", "transfer_wifi");
                data.put("page_name", "wifi传书");
                data.put("cli_res_type", "copy");
                data.put("cli_res_name", "复制链接");
                BEvent.clickEvent(data, true, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        noWifiTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Android设置界面添加用户上报
                EventMapData mapData = new EventMapData();
                mapData.page_type = "transfer_wifi";
                mapData.page_name = "wifi传书";
                mapData.cli_res_type = "set_up";
                // Read at click time, so the flag reflects the network state at the moment the
                // user opened the settings screen.
                String isWifi = com.torbedor.iReader.app.Device.getNetType() == 3 ? "true" : "false";
                ArrayMap<String, String> extMap = new ArrayMap<>();
                extMap.put("is_wifi", isWifi);
                mapData.ext = extMap;
                Util.clickEvent(mapData);

                // Opens the system Wi-Fi settings; once the user changes the network there, the
                // screen refreshes through the net-change broadcast.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Applies the current state before listening, so the screen is correct before any broadcast
     * arrives.
     */
    private void initNetworkState() {
        updateNetworkState(Device.getNetType() == 3 ? WIFI_CONNECTED : WIFI_DISCONNECTED);
        registerNetReceiver();
    }

    /**
     * Returns "" when Wi-Fi is not enabled or the connection reports an IP of 0; callers treat ""
     * as disconnected.
     */
    private String getWifiIpAddress() throws SocketException {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipAddress;
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED &&
                (ipAddress = wifiManager.getConnectionInfo().getIpAddress()) != 0) {
            return Util.intToInet(ipAddress);
        }
        return "";
    }

    private void registerNetReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.torbedor.iReader.net.change");
            registerReceiver(netChangeReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildHttpAddress() {
        String httpAddress = "";
        try {
            if (STR.isEmptyNull(getWifiIpAddress()))
                return "";
            httpAddress = "http://" + getWifiIpAddress() + ":10123";
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return httpAddress;
    }

    /**
     * Called first in onDestroy, before the superclass teardown.
     */
    private void releaseResources() {
        unregisterNetReceiver();
        WifiTransferPanel.getInstance().release();
    }

    /**
     * Styles the toolbar white on blue; onResume applies the background and title colour again.
     */
    @Override
    public void assembleToolbar() {
        titleView = (TextView) mToolbar.findViewById(R.id.toolbar_title_id);
        titleView.setText(R.string.bookshelf_wifi_transfer);
        titleView.setTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.white));

        mToolbar.setNavigationIcon(R.drawable.titlebar_navi_icon_white);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_wifi_blue));
    }

    /**
     * Three cases. If no indicator is showing, it expands the indicator and shows the name on the
     * final frame. If an expand or a slide is running, it queues the name. If the indicator is
     * open and idle, it slides the name in at once.
     */
    public void notifyBookReceived(final String bookName) {
        titleView.setVisibility(View.GONE);
        if (showAnimator == null && receiveLayout.getVisibility() != View.VISIBLE) {
            TextView fileNameView = (TextView) findViewById(R.id.wifi_receive_file);
            // Kept invisible during the expansion so the name appears only when showReceivedFile
            // runs.
            if (fileNameView != null) fileNameView.setVisibility(View.INVISIBLE);

            receiveLayout.setVisibility(View.VISIBLE);

            // The width grows from 40dp to the toolbar width minus its first child's right edge
            // minus 30dp. Example: a 1080px toolbar with the child's right edge at 168px, at
            // density 3 (30dp = 90px), runs from 120px to 822px.
            showAnimator = ValueAnimator.ofInt(Util.dipToPixel(getResources(), 40),
                    mToolbar.getMeasuredWidth() - mToolbar.getChildAt(0).getRight() - Util.dipToPixel(getResources(), 30));
            showAnimator.setDuration(600);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    receiveLayout.getLayoutParams().width = (int) animation.getAnimatedValue();
                    // Alpha follows the animation fraction, so the indicator fades in from 0 to 1
                    // while it widens.
                    receiveLayout.setAlpha(animation.getAnimatedFraction());
                    receiveLayout.requestLayout();
                    // At the final frame the queued display starts and showAnimator is cleared.
                    // From then on the visible indicator sends later calls to the other branches.
                    if (animation.getAnimatedFraction() >= 1) {
                        showReceivedFile(bookName);
                        showAnimator = null;
                    }
                }
            });
            showAnimator.start();
        } else if ((showAnimator != null && showAnimator.isRunning()) ||
                (slideAnimatorSet != null && slideAnimatorSet.isRunning())) {
            if (pendingFileNames == null)
                pendingFileNames = new LinkedList<>();
            pendingFileNames.add(bookName);
        } else {
            // The indicator is already open and no animation runs, so the slide starts
            // immediately.
            showReceivedFile(bookName);
        }
    }

    /**
     * A CONNECTED request without a usable address falls back to the disconnected layout through
     * recursion. A broadcast that reports Wi-Fi but has no IP therefore still shows the no-Wi-Fi
     * panel.
     */
    public void updateNetworkState(int connected) {
        if (connected == WIFI_CONNECTED) {
            String httpAddress = buildHttpAddress();
            if (STR.isEmptyNull(httpAddress)) {
                updateNetworkState(WIFI_DISCONNECTED);
                return;
            }

            noWifiLayout.setVisibility(View.GONE);
            sendBookLayout.setVisibility(View.VISIBLE);

            copyButton.setVisibility(View.VISIBLE);
            httpAddressView.setVisibility(View.VISIBLE);
            httpAddressView.setText(httpAddress);

            // Called on every connected update, including repeated broadcasts while already
            // connected.
            WifiTransferPanel.getInstance().startUpload();

        } else if (connected == WIFI_DISCONNECTED) {
            noWifiLayout.setVisibility(View.VISIBLE);
            sendBookLayout.setVisibility(View.GONE);
            copyButton.setVisibility(View.INVISIBLE);
            httpAddressView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes any pending collapse so the indicator stays open while the new name is shown.
     */
    public void showReceivedFile(String bookName) {
        getHandler().removeMessages(214);
        final TextView fileNameView = (TextView) findViewById(R.id.wifi_receive_file);
        if (fileNameView != null) {
            fileNameView.setText(bookName);
            fileNameView.setVisibility(View.VISIBLE);
            // The name rises from 100px below to rest. The second animator holds at 0 and plays
            // after the first; setDuration gives each child 800 ms, so the pair spans 1600 ms.
            ObjectAnimator fromBottomAnimator = ObjectAnimator.ofFloat(fileNameView, "translationY", 100, 0);
            ObjectAnimator toTopAnimator = ObjectAnimator.ofFloat(fileNameView, "translationY", 0, 0);
            slideAnimatorSet = new AnimatorSet();
            slideAnimatorSet.play(toTopAnimator).after(fromBottomAnimator);
            slideAnimatorSet.setDuration(800);
            slideAnimatorSet.start();
            slideAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared before dequeuing so that the recursive call can store its own set.
                    slideAnimatorSet = null;
                    if (pendingFileNames != null && pendingFileNames.size() > 0) {
                        // Takes the oldest queued name; the collapse check below is scheduled at
                        // each slide end.
                        showReceivedFile(pendingFileNames.remove(0));
                    }
                    getHandler().sendEmptyMessageDelayed(214, 4000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling the set, as onDestroy does, drops the pending collapse message.
                    getHandler().removeMessages(214);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-right exit transition after the activity finishes.
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 213:
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("bookname", (String) msg.obj);
                BEvent.event("wifi_send01", map);
                TaskMgr.getInstance().addFeatureTask(13);
                return true;
            case 214:
                collapseReceiveLayout();
                return true;
        }
        return false;
    }

    /**
     * Collapses only when the presenter reports no received files. Otherwise it posts another 214
     * to check again four seconds later.
     */
    public void collapseReceiveLayout() {
        if (presenter.hasNoReceivedFiles()) {
            int stopWidth = Util.dipToPixel(getResources(), 40);
            // Reverses the expand range: the width shrinks from the toolbar-derived width to 40dp
            // while alpha falls from 1 to 0.
            hideAnimator = ValueAnimator.ofInt(
                    mToolbar.getMeasuredWidth()
                            - mToolbar.getChildAt(0).getRight()
                            - Util.dipToPixel(getResources(), 30),
                    stopWidth);
            hideAnimator.setDuration(600);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    receiveLayout.getLayoutParams().width = (int) animation.getAnimatedValue();
                    receiveLayout.setAlpha(1 - animation.getAnimatedFraction());
                    receiveLayout.requestLayout();
                    // On the last frame the title returns and the indicator leaves the layout. The
                    // next notifyBookReceived then takes the expand branch again, since
                    // showAnimator is already null.
                    if (animation.getAnimatedFraction() >= 1) {
                        titleView.setVisibility(View.VISIBLE);
                        receiveLayout.setVisibility(View.GONE);
                    }
                }
            });
            hideAnimator.start();
        } else {
            getHandler().sendEmptyMessageDelayed(214, 4000);
        }
    }

    @Override
    public void setPresenter(WifiSendPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    protected boolean isThemeToolbar() {
        return false;
    }

    @Override
    protected int getStatusBarBgColor() {
        return Color.TRANSPARENT;
    }

    /**
     * Order matters: the layout and views are set up first, then the network state (which may
     * start the upload), then the show event, and the presenter last.
     */
    @Override
    public void onCreate(Bundle paramBundle) {
        // Trace calls bracket each lifecycle body, with true marking the start and false the end.
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onCreate", true);
        super.onCreate(paramBundle);
        setContentView(R.layout.wifi_sendbook);
        initView();
        initNetworkState();

        EventMapData mapData = new EventMapData();
        mapData.page_type = "transfer_wifi";
        mapData.page_name = "wifi传书";
        mapData.cli_res_type = "show";
        String isWifi = com.torbedor.iReader.app.Device.getNetType() == 3 ? "true" : "false";
        ArrayMap<String, String> extMap = new ArrayMap<>();
        extMap.put("is_wifi", isWifi);
        mapData.ext = extMap;
        Util.showEvent(mapData);

        // The presenter is set only here, after initNetworkState, and it must exist before
        // collapseReceiveLayout runs.
        setPresenter(new WifiSendPresenter(this));
        presenter.onCreate(paramBundle);
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onCreate", false);
    }

    /**
     * Releases the receiver and transfer panel before the superclass teardown and the presenter.
     * It then removes the pending collapse message and cancels any animator that was created.
     */
    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
        presenter.onDestroy();
        getHandler().removeMessages(214);
        if (slideAnimatorSet != null) {
            slideAnimatorSet.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onResume", true);
        super.onResume();
        // Applies the blue background and white title colour again on every resume.
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_wifi_blue));
        mToolbar.setTitleTextColor(APP.getResources().getColor(com.kwad.sdk.R.color.white));
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onStart", false);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the start marker is traced here.
        ActivityAgent.onTrace("com.torbedor.iReader.ui.activity.WifiSendActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
