/*
 * Runs a camera barcode and QR scanner screen that feeds preview frames to a background decode
 * thread and acts on each decoded result. Once the preview surface reports a size and camera
 * permission is granted, openCamera starts the driver, the decode thread and the preview. Frame
 * requests, autofocus and decode results then travel as numbered messages through the app's
 * current handler and onHandleMessage. The state field, the previewing flag and surfaceReady are
 * shared between these callbacks and the scan-line refresher. A decoded result may open a page,
 * ask a server for a QR payload, show a confirm dialog or queue book downloads, and restartPreview
 * resumes scanning afterwards.
 */
package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.dj.cihuai.barcode.LinkInfo;
import com.dj.cihuai.barcode.BarcodeTypeUtil;
import com.dj.cihuai.barcode.CameraManager;
import com.dj.cihuai.permission.PermissionUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.dialog.ListenerDialogEvent;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly.
 */
public class CaptureActivity extends ActivityBase {

    /**
     * Created by openCamera and stopped only by shutdownDecoder; while it is null, restartPreview
     * and the 7004 branch skip their autofocus and frame requests.
     */
    private com.dj.cihuai.barcode.DecodeThread decodeThread;
    private ViewfinderView viewfinderView;
    private SurfaceView previewView;
    /**
     * Only PREVIEW lets the 7001 handler ask for another frame, so SUCCESS or DONE halts the frame
     * loop until restartPreview sets PREVIEW again.
     */
    private State state;
    private SurfaceHolder surfaceHolder;
    private LinearLayout backButtonLayout;
    private LinearLayout flashLightLayout;
    private ImageView flashLightImage;
    private TextView statusText;
    /**
     * Stays null from initData and is passed as-is to the decode thread, together with
     * characterSet.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Starts true and is reset to true by openCamera, stopDecoding and shutdownDecoder; only the
     * flash button click flips it.
     */
    private boolean torchOn = true;
    /**
     * Set by the surface callbacks and passed on every refresher tick to the viewfinder.
     */
    private boolean surfaceReady = false;
    private TextView flashToggleText;
    /**
     * Holds the single outstanding QR-content request, so a new request or a cancelled progress
     * dialog can cancel the old one.
     */
    private HttpChannel httpChannel;
    //扫描线是否运行
    private boolean previewing = false;

    //扫描线刷新，每30毫秒一次
    private Runnable scanLineRefresher = new Runnable() {
        // Posts itself again after 30 ms on each run, so one post starts an endless loop that ends
        // only when removeCallbacks is called, as shutdownDecoder does.
        @Override
        public void run() {
            viewfinderView.updateViewfinder(surfaceReady, previewing);

            // When the current handler is null the loop stops after this tick, and it only starts
            // again through restartPreview or openCamera.
            if (APP.getCurrHandler() != null)
                APP.getCurrHandler().postDelayed(this, 30);
        }
    };

    /**
     * Swaps the flash icon, label text and label colour as a pair; the try/catch keeps a missing
     * view or resource from crashing a handler callback.
     */
    private void updateFlashLightUi(boolean on) {
        try {
            if (on) {
                flashLightImage.setImageResource(R.drawable.barcode_light_on);
                flashToggleText.setText(APP.getString(R.string.open));
                flashToggleText.setTextColor(getResources().getColor(R.color.barcode_light_off_color));
            } else {
                flashLightImage.setImageResource(R.drawable.barcode_light_off);
                flashToggleText.setText(APP.getString(R.string.close));
                flashToggleText.setTextColor(getResources().getColor(R.color.barcode_light_on_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes scanning after a result has been handled or a dialog was closed: restarts the
     * scan-line loop, refreshes the flash button through message 7011, starts the camera preview,
     * then sets PREVIEW before re-arming autofocus and the frame loop.
     */
    private void restartPreview() {
        //启动连续聚焦线
        previewing = true;
        if (APP.getCurrHandler() != null) {
            // Removing before posting keeps a single refresher instance pending; without it each
            // restart would add another 30 ms loop and redraw the viewfinder more often.
            APP.getCurrHandler().removeCallbacks(scanLineRefresher);
            APP.getCurrHandler().post(scanLineRefresher);
            APP.getCurrHandler().removeMessages(7011);
            APP.getCurrHandler().sendEmptyMessage(7011);
        }

        CameraManager.getInstance().startPreview();

        // Must be PREVIEW before the first 7001 arrives, or onHandleMessage would not request the
        // next frame and scanning would stall after one frame.
        state = State.PREVIEW;
        if (decodeThread != null) {
            // Autofocus replies go to the decode thread's handler as 7005, while frame requests
            // report to the UI handler as 7001, where onHandleMessage continues the loop.
            CameraManager.getInstance().requestAutoFocus(decodeThread.getHandler(), 7005);
            CameraManager.getInstance().requestPreviewFrame(APP.getCurrHandler(), 7001);
        }
    }

    /**
     * Pauses scanning without releasing the camera: marks DONE so the 7001 loop ends, clears
     * previewing for the viewfinder, and drops queued decode results 7003 and 7004 so none is
     * handled after the pause.
     */
    private void stopDecoding() {
        try {

            //停止连续聚焦线
            state = State.DONE;
            torchOn = true;
            previewing = false;
            if (APP.getCurrHandler() != null) {
                APP.getCurrHandler().sendEmptyMessage(7011);
                // Drops a decode success still in the queue so handleDecodeResult cannot fire
                // after the pause.
                APP.getCurrHandler().removeMessages(7003);
                APP.getCurrHandler().removeMessages(7004);
                APP.getCurrHandler().sendEmptyMessage(7011);
            }

            // 关闭闪光灯
            setTorchEnabled(torchOn);

            // 停止预览，接收不到新的预览帧，解码工作停止
            CameraManager.getInstance().stopPreview();
        } catch (Exception e) {
            // Exceptions are printed and swallowed so onPause and the result branches continue
            // even if the camera has already failed.
            e.printStackTrace();
        }
    }

    /**
     * Acts on a server JSON reply of the form {"Action": ..., "Data": {...}} and returns true when
     * an action was taken; each failure path restarts the preview first so the caller only needs
     * to show an error toast.
     */
    private boolean handleQrContent(String qrContent) {
        // An empty body, a parse error, a missing Action or a missing Data object all resume
        // scanning and return false.
        if (TextUtils.isEmpty(qrContent)) {
            restartPreview();
            return false;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(qrContent);
            // Action names are compared ignoring case, so "qrlink" and "QRLink" take the same
            // branch; an Action that matches none of the three names returns true with no further
            // step.
            String action = jsonObject.optString("Action", "");
            JSONObject dataObj = jsonObject.optJSONObject("Data");
            if (TextUtils.isEmpty(action) || dataObj == null) {
                restartPreview();
                return false;
            } else if ("QRDownload".equalsIgnoreCase(action)) {
                // An empty or null list is treated as a bad payload, so no dialog is shown and
                // scanning resumes.
                ArrayList<com.dj.cihuai.barcode.BookItem2> itemList = BarcodeTypeUtil.parseDownloadList(dataObj);
                if (itemList == null || itemList.size() <= 0) {
                    restartPreview();
                    return false;
                }
                String msg;
                // Only the first book's name is shown. For example, three items give the scan-data
                // text, 《first name》, the barcode_deng text, "3", then the add-to-bookshelf text.
                String bookNames = "《" + PATH.getBookNameNoQuotation(itemList.get(0).bookName) + "》";

                if (itemList.size() == 1) {
                    msg = APP.getString(R.string.barcode_scan_data) + bookNames
                            + APP.getString(R.string.barcode_zhe) + APP.getString(R.string.barcode_add_bookshelf);
                } else {
                    msg = APP.getString(R.string.barcode_scan_data) + bookNames
                            + APP.getString(R.string.barcode_deng) + itemList.size() + APP.getString(R.string.barcode_add_bookshelf);
                }

                // The preview is not restarted here; the dialog listener restarts it whichever
                // button is chosen.
                showAddBookDialog(itemList, msg);
            } else if ("QRLink".equalsIgnoreCase(action)) {
                // A link with no type is rejected; a type of exactly "inside" (case-sensitive)
                // goes through the in-app router and any other type goes to the system browser.
                LinkInfo linkInfo = BarcodeTypeUtil.parseLinkInfo(dataObj);
                if (linkInfo == null || TextUtils.isEmpty(linkInfo.type)) {
                    restartPreview();
                    return false;
                } else {//类型是inside，则走内部链接
                    if (linkInfo.type.equals("inside")) {
                        EntranceRouter.openUrl(this, linkInfo.url, false);
                    } else {//其他类型，用系统浏览器打开
                        APK.openBrower(getApplicationContext(), linkInfo.url);
                    }
                }
            } else if ("QRError".equalsIgnoreCase(action)) {
                // Scanning resumes before the error is parsed, so the QRError action leaves the
                // scanner running whether or not a message can be shown.
                restartPreview();
                com.dj.cihuai.barcode.ErrorInfo errorInfo = BarcodeTypeUtil.parseErrorInfo(dataObj);
                if (errorInfo == null) {
                    return false;
                }
                APP.showToast(errorInfo.message);
            }
            // Reached by every branch that did not return early, including the download branch
            // that is still waiting on its dialog.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        restartPreview();
        return false;
    }

    /**
     * Initialize the Camera, and attach to the surfaceHolder. NOTE: This function should be called only once you are sure the
     * surface holder is ready, as Camera.setPreviewDisplay(surfaceHolder) would silently fail if called before the surface holder is
     * created.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        // Any failure while opening the driver shows the same camera-error toast and returns
        // before the decode thread or preview exist, so decodeThread stays null and later frame
        // requests are skipped.
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);

        } catch (IOException ioe) {
            APP.showToast(APP.getString(R.string.barcode_camera_error));
            return;
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.barcode_camera_error));
            return;
        }

        // Scanning
        BEvent.event("sd0501");
        torchOn = true;

        //初始化时也启动连续聚焦线
        previewing = true;
        // A new decode thread is created on each call, so this relies on shutdownDecoder having
        // stopped the previous one when the surface was destroyed.
        decodeThread = new com.dj.cihuai.barcode.DecodeThread(decodeFormats, characterSet);
        decodeThread.start();
        // Same restart of the scan-line loop and flash-button refresh as restartPreview, done here
        // because the camera has only just opened.
        if (APP.getCurrHandler() != null) {
            APP.getCurrHandler().removeCallbacks(scanLineRefresher);
            APP.getCurrHandler().post(scanLineRefresher);
            APP.getCurrHandler().removeMessages(7011);
            APP.getCurrHandler().sendEmptyMessage(7011);
        }

        // The preview starts before the torch is set and before the first autofocus and frame
        // requests, which need a running preview.
        CameraManager.getInstance().startPreview();

        setTorchEnabled(torchOn);

        // decodeThread was assigned just above, so this branch always runs here and enters
        // PREVIEW.
        if (decodeThread != null) {
            state = State.PREVIEW;
            CameraManager.getInstance().requestAutoFocus(decodeThread.getHandler(), 7005);
            CameraManager.getInstance().requestPreviewFrame(APP.getCurrHandler(), 7001);
        }
    }

    /**
     * Looks up the views and registers the surface callback that opens the camera; the status text
     * and flash button are placed relative to the framing rectangle, or both stay hidden when
     * there is none.
     */
    private void initViews() {
        //初始化Surface
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceHolder = previewView.getHolder();
        surfaceHolder.addCallback(new CameraSurfaceCallback());
        // Push-buffer surfaces are the type older camera previews need; newer platforms ignore
        // this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        backButtonLayout = (LinearLayout) findViewById(R.id.llreturn);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        flashLightImage = (ImageView) findViewById(R.id.ivFlashLight);
        flashLightLayout = (LinearLayout) findViewById(R.id.rlFlashLight);
        statusText = (TextView) findViewById(R.id.tvBarContent);
        flashToggleText = (TextView) findViewById(R.id.tvSwitch);

        // Hidden until a framing rectangle is known, so the button never shows at a stale
        // position.
        flashLightLayout.setVisibility(View.INVISIBLE);

        // A null rectangle, for example before the camera has any screen size, takes the else
        // branch and hides both views.
        Rect mCropRect = CameraManager.getInstance().getFramingRect();
        if (mCropRect != null) {
            statusText.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) statusText.getLayoutParams();
            if (tParams == null) {
                tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }

            // Places the text 40 dp above the scan box. For example, if the box top is 600 px and
            // the conversion gives 120 px, the margin is 480; a box closer than 40 dp to the top
            // gives a negative margin.
            tParams.topMargin = mCropRect.top - Util.dipToPixel(getApplicationContext(), 40);
            // The 2 px offset lines up the text and the flash button just inside the box's left
            // edge.
            tParams.leftMargin = mCropRect.left + 2;
            statusText.setLayoutParams(tParams);

            flashLightLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams flParams = (RelativeLayout.LayoutParams) flashLightLayout.getLayoutParams();
            if (flParams == null) {
                flParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            flParams.leftMargin = mCropRect.left + 2;
            flashLightLayout.setLayoutParams(flParams);

        } else {
            statusText.setVisibility(View.INVISIBLE);
            flashLightLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Resets scanning fields before the views are built, so a recreated activity starts with the
     * scan line stopped, default decode hints and torchOn true.
     */
    private void initData() {
        previewing = false;
        decodeFormats = null;
        characterSet = null;
        torchOn = true;
    }

    private void bindClickListeners() {
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        flashLightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The flag flips before the UI and camera are updated, so label, icon and torch
                // always follow the new value.
                torchOn = !torchOn;
                updateFlashLightUi(torchOn);
                setTorchEnabled(torchOn);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Returns false, which turns off the base activity's gesture handling on this screen.
     */
    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    /**
     * Routes a decoded result by format: ISBN barcodes open a lookup page, QR codes go through URL
     * checks in order, and any other format does nothing. Branches that do not call stopDecoding
     * leave state as SUCCESS, so scanning stays halted until onResume restarts it.
     */
    public void handleDecodeResult(Result rawResult, Bitmap scaledBitmap) {
        BEvent.event("sd0502");

        //得到二维码的内容
        String strResult = rawResult.getText();

        BarcodeFormat format = rawResult.getBarcodeFormat();
        //判断是book二维码还是链接二维码
        // (1)是否是二维码：条形码
        if (BarcodeTypeUtil.isIsbnFormat(format)) {            //ISBN码格式
            // The raw barcode text is appended as the isbn query parameter, for example
            // "&isbn=9787111111111" added to the base URL.
            String url = URL.BARCODE_URL + "&isbn=" + strResult;
            EntranceRouter.openUrl(this, url, false);
        } else if (BarcodeTypeUtil.isQrFormat(format)) {//QR格式
            // （2）是否是有效的URL
            LOG.E("TAG", strResult);
            // The checks run in a fixed order (web QR URL, wifi book URL, link URL, anything
            // else), so a string matching more than one takes the first branch.
            if (BarcodeTypeUtil.isWebQrUrl(strResult)) {
                // indexOf greater than 0 means the marker must appear after the first character; a
                // string starting with it is sent to the server request path instead.
                if (strResult.indexOf("qr.EinkLogin") > 0) {
                    EntranceRouter.openUrl(this, strResult, false);
                } else {
                    // 解析二维码内容
                    stopDecoding();
                    // The progress dialog's cancel listener cancels the request and restarts the
                    // preview, so the user can back out of a slow request.
                    APP.showProgressDialog(APP.getString(R.string.barcode_processing), progressCancelListener, null);

                    // The server reply is handled by handleQrContent through the channel listener
                    // set up in requestQrContent.
                    requestQrContent(strResult);
                }

            } else if (BarcodeTypeUtil.isWifiBookUrl(strResult)) {
                //  跳转到无线传书
                Bundle bundle = new Bundle();
                // Both keys are read by the local-book plugin to start wireless transfer using the
                // scanned server address.
                bundle.putBoolean("IS_FROM_WIFISENDBOOK", true);
                bundle.putString("WIFI_SERVER_URL", strResult);
                DynamicPluginLauncher.openPlugin(true, this, DynamicPluginLauncher.getPluginId(LocalBookFragment.class.getSimpleName()),
                        bundle, -1, true);
            } else if (BarcodeTypeUtil.isLinkUrl(strResult)) {

                stopDecoding();
                //弹出一个询问是否跳转的小内页
                String openMsg = APP.getString(R.string.barcode_scan_link) + strResult
                        + APP.getString(R.string.barcode_open);
                // The scanned URL is passed as the dialog's extra value and reaches
                // linkDialogListener as msg.
                APP.showDialog(APP.getString(R.string.ask_tital), openMsg, R.array.alert_btn_d, linkDialogListener, strResult);
            } else {
                //直接跳转
                Intent resultIntent = new Intent(this, ResultActivity.class);
                // Plain text that matched no URL check is shown as it is on the result page under
                // the "content" extra.
                resultIntent.putExtra("content", strResult);
                APP.startActivity(resultIntent);
            }
        }
    }

    /**
     * Opens the link only when which is 1 and ext is true; every other answer, a null URL or a
     * failed browser launch resumes scanning.
     */
    private ListenerDialogEvent linkDialogListener = new ListenerDialogEvent() {
        @Override
        public void onEvent(int which, Object ext, Object msg, int what) {
            if (which == 1) {
                if ((Boolean) ext) {
                    if (msg != null) {//url 不为空
                        // A false return means no browser handled the URL, so the user gets a
                        // toast and scanning resumes instead of hanging on a stopped preview.
                        if (!APP.openURLByBrowser((String) msg)) {
                            APP.showToast(APP.getString(R.string.barcode_no_browser_open));
                            restartPreview();
                        }
                    } else { //url 为空
                        restartPreview();
                    }
                } else {
                    restartPreview();
                }
            } else {
                restartPreview();
            }

        }
    };

    /**
     * 进度框取消的监听器
     */
    private APP.OnDialogEventListener progressCancelListener = new APP.OnDialogEventListener() {
        @Override
        public void onCancel(Object tag) {

            // The channel may be null if the dialog is cancelled before a request was created; the
            // null check covers that.
            if (httpChannel != null) {
                httpChannel.cancel();
            }
            restartPreview();
        }
    };

    /**
     * Starts a GET for the scanned QR URL, replacing any earlier request, and hands the reply body
     * to handleQrContent.
     */
    private void requestQrContent(String strResult) {
        // Cancelling first keeps a late reply from an older scan from reaching handleQrContent.
        if (this.httpChannel != null) {
            this.httpChannel.cancel();
        }
        this.httpChannel = new HttpChannel();
        this.httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ac, int eventType, Object obj) {
                // Only event types 5 and 0 are handled; other event types leave the progress
                // dialog open.
                switch (eventType) {
                    // Type 5 carries the response as a String; a false result from handleQrContent
                    // has already restarted the preview, so only the toast is left.
                    case 5:
                        APP.hideProgressDialog();
                        String htmlResult = (String) obj;
                        if (!handleQrContent(htmlResult)) {
                            APP.showToast(APP.getString(R.string.barcode_get_error));
                        }
                        break;

                    // Type 0 is handled as a network failure: hide progress, resume scanning and
                    // show the network-error toast.
                    case 0:
                        APP.hideProgressDialog();
                        restartPreview();
                        APP.showToast(APP.getString(R.string.tip_net_error));
                        break;
                }
            }
        });
        // The scanned URL gets the app's common request parameters appended before it is fetched.
        String url = URL.appendURLParam(strResult);
        LOG.E("captureTest", "request qr url:" + url);
        this.httpChannel.getUrlString(url);
    }

    /**
     * Asks whether to add the scanned books; on confirm, each item either goes to the serialized
     * task manager or is downloaded or synced through the download manager, then the activity
     * closes with result code 10.
     */
    private void showAddBookDialog(final ArrayList<com.dj.cihuai.barcode.BookItem2> bookItems, String msg) {
        APP.showDialog(APP.getString(R.string.ask_tital), msg,
                R.array.alert_btn_d, new ListenerDialogEvent() {

                    @Override
                    public void onEvent(int which, Object ext, Object msg, int what) {
                        // Runs before the button check, so scanning resumes even when the user
                        // declines; on confirm the activity finishes right after.
                        restartPreview();
                        if (which == 1) {
                            if ((Boolean) ext) {
                                for (int i = 0; i < bookItems.size(); i++) {
                                    com.dj.cihuai.barcode.BookItem2 item = bookItems.get(i);
                                    // Items with category 1 and subCategory 5 go to the serialized
                                    // task manager only when the parsed PluginRely.getP3() value
                                    // is at least 16020003; all other items take the download
                                    // branch.
                                    if (Integer.parseInt(PluginRely.getP3()) >= 16020003
                                            && item.category == 1 && item.subCategory == 5) {
                                        //调用串行管理
                                        JSONObject qrObj = new JSONObject();
                                        try {
                                            // Rebuilds a single-item QRDownload payload so the
                                            // task manager receives the same Action/Data shape the
                                            // server sent.
                                            qrObj.put("Action", "QRDownload");
                                            qrObj.put("Data", item.data);
                                            SerializedEpubTaskManager.getInstance().submitTask(qrObj);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        //权限认证通过直接下书
                                        String bookPath = PATH.getBookDir()
                                                + Util.getLegalFileName(item.fileName);

                                        //判断该资源是否已存在
                                        boolean isBookDownloaded = Ebk3DownloadManager.getInstance().isBookDownloaded(bookPath);
                                        // A book already on disk is not downloaded again; it is
                                        // only synced when incomplete, and the bookshelf toast is
                                        // shown either way.
                                        if (!isBookDownloaded) {
                                            String downloadURL = item.downloadUrl;
                                            LOG.E("captureTest", "downloadURL:" + downloadURL);
                                            // An item with an empty download URL is skipped
                                            // silently, with no files deleted and no toast.
                                            if (!TextUtils.isEmpty(downloadURL)) {
                                                //删除已有的文件
                                                FILE.delete(bookPath);
                                                //删除缓存的root.epub
                                                FILE.delete(PATH.getBookCachePathNamePostfix(bookPath));

                                                //删除数据库中已经存在的记录
                                                DBAdapter.getInstance().deleteBook(bookPath);

                                                // Any old file, cached root.epub and database row
                                                // were deleted above, so the download starts from a
                                                // clean state for this path.
                                                int bookType = item.bookType;
                                                downloadURL = URL.appendURLParam(downloadURL);
                                                HashMap<String, Object> params = new HashMap<>();
                                                // These fixed values (no DRM auth, book version 0)
                                                // and the item's resource fields go to the download
                                                // manager with the book type.
                                                params.put("getDRMAuth", false);
                                                params.put("bookVersion", 0);
                                                params.put("resourceName", item.resourceName);
                                                params.put("resourceId", item.resourceId);
                                                params.put("resourceType", item.resourceType);
                                                params.put("resourceVersion", item.resourceVersion);

                                                Ebk3DownloadManager.getInstance().downloadBookWithFee(bookType, bookPath, 0, "", downloadURL, params);

                                                String showText = "《"
                                                        + PATH.getBookNameNoQuotation(item.bookName)
                                                        + "》";
                                                APP.showToast(showText + APP.getString(R.string.add_bookshelf_succ));
                                            }
                                        } else {
                                            boolean isBookComplete = Ebk3DownloadManager.getInstance().isBookComplete(bookPath);

                                            if (!isBookComplete) {
                                                Ebk3DownloadManager.getInstance().syncBook(bookPath);
                                            }
                                            String showText = "《"
                                                    + PATH.getBookNameNoQuotation(item.bookName)
                                                    + "》";
                                            APP.showToast(showText + APP.getString(R.string.add_bookshelf_succ));
                                        }
                                    }
                                }
                                // Result code 10 is set only on confirm, after every item has been
                                // queued.
                                setResult(10);
                                finish();
                            }
                        }
                    }
                }, null);
    }

    /**
     * Adds the right-in/right-out transition to every finish, including the back button and the
     * permission callbacks.
     */
    @Override
    public void finish() {
        super.finish();
        PluginUtil.activityRightInRightOut(this);
    }

    /**
     * 释放decoder的资源，关闭相机
     */
    private void shutdownDecoder() {
        // Releases everything in order: stop the preview so no new frames arrive, stop and join
        // the decode thread, drop queued results and the refresher, and close the camera driver
        // last.
        try {
            // DONE stops the 7001 loop if a frame arrives while shutting down.
            state = State.DONE;
            // 关闭闪光灯
            torchOn = true;
            previewing = false;

            setTorchEnabled(true);

            // 停止预览，接收不到新的预览帧，解码工作停止
            CameraManager.getInstance().stopPreview();
            // The decode thread gets message 7006, which its comment marks as stopping decoding,
            // and then join blocks the UI thread until that thread exits.
            if (decodeThread != null) {
                try {
                    // 给decodeHandler发送消息，停止解码activity
                    Message.obtain(decodeThread.getHandler(), 7006).sendToTarget();
                    // 阻塞
                    decodeThread.join();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Cleared after the join, so results the decode thread posted just before exiting are
            // dropped rather than handled after the camera closes.
            if (APP.getCurrHandler() != null) {
                APP.getCurrHandler().removeMessages(7003);
                APP.getCurrHandler().removeMessages(7004);
                APP.getCurrHandler().removeCallbacks(scanLineRefresher);
                APP.getCurrHandler().removeMessages(7011);
            }

            // 关闭照相机
            CameraManager.getInstance().closeDriver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PREVIEW lets the frame loop continue, SUCCESS is set when a decode result arrives, and DONE
     * is set when scanning is paused or shut down.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE,
    }

    /**
     * Camera errors are caught here, so toggling the torch with no open camera does nothing
     * instead of crashing.
     */
    private void setTorchEnabled(boolean enableTorch) {
        try {
            if (enableTorch) {
                CameraManager.getInstance().enableTorch();
            } else {
                CameraManager.getInstance().disableTorch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the window, views and click listeners only; the camera opens later, from the surface
     * callback.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onCreate", true);
        // These window features must be requested before super.onCreate and setContentView, or the
        // platform rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(icicle);
        LOG.E("captureTest", "onCreate");
        setContentView(R.layout.barcode_capture_act);

        // On screens flagged by DiffShapeScreenUtil the top bar gets a 24 dp margin; the params
        // object is changed in place before the first layout pass.
        if (DiffShapeScreenUtil.mIsDiffScreen) {
            View rl_top = findViewById(R.id.ll_top);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
            lp.topMargin = Util.dipToPixel2(24);
        }
        // initData comes before initViews, so the flags are reset before any callback can read
        // them.
        initData();
        initViews();
        bindClickListeners();
        BEvent.event("search02");
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onCreate", false);
    }

    /**
     * Handles the decode-loop messages on the UI thread; only 7003, 7004, 7001 and 7011 are acted
     * on.
     */
    @Override
    protected void onHandleMessage(Message m) {
        switch (m.what) {
            case 7003: // 解码成功
                // Removes any further queued success messages so only one result is handled per
                // scan.
                APP.removeMessage(7003);
                // SUCCESS makes the next 7001 skip its frame request, so scanning pauses while the
                // result is handled.
                state = State.SUCCESS;
                this.handleDecodeResult((Result) m.obj, null);
                TaskMgr.getInstance().addFeatureTask(6);
                break;
            case 7004: // 解码失败
                // 可以继续解码
                if (decodeThread != null) {
                    // A failed decode keeps scanning: state returns to PREVIEW and autofocus is
                    // re-armed through the decode thread's handler.
                    state = State.PREVIEW;
                    CameraManager.getInstance().requestAutoFocus(decodeThread.getHandler(), 7005);
                }
                break;
            case 7001: // 请求下一帧预览
                // Each 7001 asks for the next frame while in PREVIEW, forming a loop that ends
                // once state changes.
                if (state == State.PREVIEW) {
                    CameraManager.getInstance().requestPreviewFrame(APP.getCurrHandler(), 7001);
                }
                break;
            case 7011: // 刷新闪光灯按钮
                updateFlashLightUi(torchOn);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.E("captureTest", "onPause");
        // Stops the preview but keeps the camera open; the driver is closed only when the surface
        // is destroyed.
        stopDecoding();
    }

    /**
     * Calls restartPreview on every resume, which resumes scanning after a result page or dialog
     * has been left.
     */
    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onResume", true);
        super.onResume();
        LOG.E("captureTest", "onResume");
        //重开解码线程
        restartPreview();
        // 判断相机权限
        try {
            // When the permission dialog is showing and camera access is now granted,
            // PermissionUtils.isFeatureEnabled is called; any error is caught so resume always
            // completes.
            if (PermissionUtils.isPermissionDialogShowing()
                    && PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA)) {
                PermissionUtils.isFeatureEnabled();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onResume", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.E("captureTest", "onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.E("captureTest", "onStop");
        // Dismisses any open alert, such as the link or add-book dialog, when the screen is no
        // longer visible.
        getAlertDialogController().dismiss();
    }

    /**
     * Returns 0 for the status bar background colour, and 0 for the content top padding below, so
     * the preview fills the whole screen.
     */
    @Override
    protected int getStatusBarBgColor() {
        return 0;
    }

    @Override
    public int getContentPaddingTop() {
        return 0;
    }

    /**
     * Ties the camera to the preview surface's life: open after a size is known and permission is
     * granted, shut down when the surface goes away.
     */
    private class CameraSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            // surfaceChanged may run more than once per surface, and each call requests permission
            // again and, if granted, calls openCamera.
            surfaceReady = true;
            String tag = "5";
            String permission = Manifest.permission.CAMERA;
            // The tag "5" is reused as the "pos" value in both analytics events below.
            PermissionUtils.requestSinglePermission(tag, permission, APP.getString(R.string.zz_tip_msg_permission_request_camera),
                    new Runnable() {
                        @Override
                        public void run() {
                            // openCamera runs only after permission is granted, with the holder
                            // that is now sized.
                            openCamera(holder);
                        }
                    },
                    //申请之前
                    null,
                    //打开系统APP信息 页面
                    new Runnable() {
                        @Override
                        public void run() {
                            // Opening app settings and cancelling both log the popup click, with
                            // "tg" 1 or 0, then close the scanner.
                            PermissionUtils.openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                            HashMap<String, String> extra = new HashMap<>();
                            extra.put("tg", "1");
                            extra.put("pos", tag);
                            BEvent.event("usPe_popup_click", extra);
                            PermissionUtils.isFeatureEnabled();
                            finish();
                        }
                    },
                    //用户点击取消
                    new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, String> extra = new HashMap<>();
                            extra.put("tg", "0");
                            extra.put("pos", tag);
                            BEvent.event("usPe_popup_click", extra);
                            PermissionUtils.isFeatureEnabled();
                            finish();
                        }
                    }
            );
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Only marks the surface as ready; the camera is not opened until surfaceChanged.
            surfaceReady = true;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            // Fully releases the decoder and camera, so the next surfaceChanged builds a new
            // decode thread.
            shutdownDecoder();
        }

    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity", "onRestart", false);
    }

    /**
     * Always returns the application's Resources instead of this activity's, so every getResources
     * call here, including the colours in updateFlashLightUi, reads from the application.
     */
    @Override
    public Resources getResources() {
        return IreaderApplication.getInstance().getResources();
    }
}
