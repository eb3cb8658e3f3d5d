/*
 * Sends an attribution report for the signed-in account to a fixed endpoint, and retries once
 * after a failure. upload is the entry point. shouldSkipUpload gates it; then upload builds the
 * signed parameter map, adds Huawei attribution fields when they are present, and fires a GET
 * through a lazily created HttpChannel. That channel's listener sends failures to isServerBlocked
 * and scheduleRetry, and sends responses to handleUploadResponse. The uploading flag, attemptCount
 * and the single retryTimer are instance state shared by these paths. A confirmed oaid or imei
 * report is remembered in SPHelperTemp, and shouldSkipUpload refuses to send that type again.
 */
package com.dj.cihuai.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.attribution.AttributionInfo;
import com.torbedor.iReader.attribution.HuaweiAttributionManager;
import com.torbedor.iReader.attribution.TrackIdInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AttributionReporter {
    private static final String TAG = "归因新";
    /**
     * Values sent as the type parameter. Only oaid and imei have a persisted done flag, and only
     * usr also triggers analytics events about the device-id lookups.
     */
    public static final String IMEI_TYPE = "imei";
    public static final String OAID_TYPE = "oaid";
    public static final String USR_TYPE = "usr";
    public static final String HOT_TYPE = "hot";
    public static final String TIME_KEY = "time";
    private HttpChannel httpChannel;
    /**
     * Set from the moment a request is being built until a response or failure path clears it;
     * shouldSkipUpload rejects any call while it is set.
     */
    private boolean uploading;
    
    /**
     * Counts scheduled retries, not requests. Only scheduleRetry raises it, and nothing in this
     * class resets it.
     */
    private int attemptCount = 0;
    /**
     * One Timer for the life of this instance. Its tasks run on the timer's own thread, so a
     * retried upload executes there rather than on the caller's thread.
     */
    private Timer retryTimer = new Timer();
    /**
     * With 1: the first request runs at count 0. A failure raises it to 1, and the retry still
     * passes the attemptCount > MAX_ATTEMPTS check. A second failure raises it to 2, and the next
     * firing is rejected, so retries allow at most two requests per instance.
     */
    private static final int MAX_ATTEMPTS = 1;
    private static final int RETRY_DELAY_MS = 15000;
    /**
     * app禁止访问或挂了的情况
     * 
     * @param response 响应数据
     * @return true:是禁止访问或挂了的情况 false:正常的情况
     */
    private boolean isServerBlocked(Object response) {
        // Only the exact error strings for HTTP 500 and 404 count. A null or non-String message,
        // or any other text, returns false and so leads the caller to retry.
        if (response != null && response instanceof String) {
            String errorMsg = (String) response;
            if (TextUtils.equals(errorMsg, "status error:500") ||
                TextUtils.equals(errorMsg, "status error:404")) {
                LOG.I(TAG, "服务器崩了/禁止访问，不再发起请求");
                return true;
            }
        }
        return false;
    }
    /**
     * 设置定时器,重试请求
     * 
     * @param type 请求类型
     */
    private void scheduleRetry(final String type) {
        // The count rises when the retry is scheduled, so shouldSkipUpload sees the new value when
        // the task fires 15 s later.
        attemptCount++;
        // Cleared here because the network-failure path does not clear it itself; otherwise the
        // retried upload would be rejected as still in progress.
        uploading = false;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                this.cancel();
                upload(type);
            }
        };
        retryTimer.schedule(timerTask, RETRY_DELAY_MS);
    }
    /**
     * 处理上报响应
     * 
     * @param response 响应数据
     * @param type 请求类型
     */
    private void handleUploadResponse(Object response, final String type) {
        // A null response clears the flag but schedules no retry.
        if (response == null) {
            uploading = false;
            LOG.I(TAG, "服务端不正常");
            return;
        }
        
        String jsonString = (String) response;
        LOG.I(TAG, "result:" + jsonString);
        
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject result = new JSONObject(jsonString);
                // optInt yields 0 when code is missing, so a reply without a code field is handled
                // like code 0 and its body is inspected.
                int code = result.optInt("code");
                
                // Only code 0 with body.status 1 is a success. Status -100 stops without a retry,
                // any other status retries via scheduleRetry, and a non-zero code or a missing
                // body ends without a retry.
                if (code == 0) {
                    JSONObject object = result.optJSONObject("body");
                    uploading = false;
                    
                    if (object != null) {
                        // A missing status defaults to 0, which falls into the retry branch.
                        int state = object.optInt("status", 0);
                        
                        if (state == 1) {
                            LOG.I(TAG, "上报成功");
                            // Cancelling the timer drops any retry tasks still pending on it.
                            retryTimer.cancel();
                            if (OAID_TYPE.equals(type)) {
                                // These flags make shouldSkipUpload refuse later oaid and imei
                                // reports; usr and hot reports have no such flag.
                                SPHelperTemp.getInstance().setBoolean("ToufOaidUpload", true);
                            } else if (IMEI_TYPE.equals(type)) {
                                SPHelperTemp.getInstance().setBoolean("ToufImeiUpload", true);
                            }
                        } else if (state == -100) {
                            // 状态为-100时不重试
                        } else {
                            // 上报失败，设置定时器,等待重新上报
                            LOG.I(TAG, "上报失败");
                            scheduleRetry(type);
                        }
                    }
                } else {
                    uploading = false;
                }
            } catch (Exception e) {
                // Malformed JSON ends the attempt without a retry.
                uploading = false;
                LOG.I(TAG, "catch (Exception e)");
                LOG.e(e);
            }
        } else {
            uploading = false;
        }
    }

    /**
     * 检查是否需要跳过上报
     * 
     * @param type 请求类型
     * @return true:需要跳过上报 false:需要继续上报
     */
    private boolean shouldSkipUpload(String type) {
        LOG.I(TAG, ">>>>>>尝试发起请求,类型为:" + type + ",当前为第" + attemptCount + "次");
        // Checks run in a fixed order and the first match wins. With no network, for example, the
        // attempt count is not checked and the timer is not cancelled.
        if (NetUtil.isNetInvalid()) {
            LOG.I(TAG, "网络异常，不上报，type=" + type);
            return true;
        }
        
        if (uploading) {
            LOG.I(TAG, "正在上报中，不再上报，type=" + type);
            return true;
        }
        
        // 如果已经重试达到最大次数,则不再上报
        if (attemptCount > MAX_ATTEMPTS) {
            LOG.I(TAG, "重试达到最大次数，不上报，type=" + type);
            retryTimer.cancel();
            return true;
        }
        
        // The user name is read again in upload and sent as usr, so this check keeps a request
        // from going out without an account.
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            LOG.I(TAG, "没有帐号，不上报，type=" + type);
            return true;
        }

        // 如果是oaid类型且已经上报过了，则不再上报
        if (OAID_TYPE.equals(type) && SPHelperTemp.getInstance().getBoolean("ToufOaidUpload", false)) {
            LOG.I(TAG, "oaid已经上报过了，不再上报,type=" + type);
            return true;
        }

        // 如果是imei类型且已经上报过了，则不再上报
        if (IMEI_TYPE.equals(type) && SPHelperTemp.getInstance().getBoolean("ToufImeiUpload", false)) {
            LOG.I(TAG, "imei已经上报过了，不再上报,type=" + type);
            return true;
        }

        return false;
    }
    
    public void upload(final String type) {
        if (shouldSkipUpload(type)) {
            return;
        }
        
        // Set before any of the exits below. The early return for a cross-day background does not
        // clear it.
        uploading = true;
        // The channel and its listener are created once per instance. The listener captures the
        // type of this first call, so responses to later calls with another type are handled,
        // flagged and retried under the first type.
        if (httpChannel == null) {
            httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
                    switch (what) {
                    // Event 0 is the failure path. A blocked-server message stops here without
                    // clearing uploading, so this instance sends nothing more; any other failure
                    // retries.
                    case 0:
                        if(isServerBlocked(msg)){
                            break;
                        }
                        LOG.I(TAG, "网络异常");
                        scheduleRetry(type);
                        break;
                    // Event 5 carries the response body.
                    case 5:
                        handleUploadResponse(msg, type);
                        break;
                    }
                }
            });
        }
        
        String usr = Account.getInstance().getUserName();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("usr", usr);
        if (TextUtils.equals("150000256", "25085056")) {
            params.put("is_reload", APP.isNewUserFirstLaunch + "");
        }
        
        // Signing runs before the attribution fields and is_reload are added, so those later
        // entries are not in the map when addSignatureHash receives it.
        BaseAccountHandler.addSignatureHash(params);
        
        // 添加华为归因统计参数
        AttributionInfo attributionInfo = HuaweiAttributionManager.INSTANCE.getMAttributionInfo();
        // Each attribution or track-id field is sent only when non-empty. With no attribution
        // info, the request carries just type, usr, whatever addSignatureHash added, and
        // is_reload.
        if (attributionInfo != null) {
            if (!TextUtils.isEmpty(attributionInfo.getEnterAgTime())) {
                params.put("index_enter_ag_time", attributionInfo.getEnterAgTime());
            }
            if (!TextUtils.isEmpty(attributionInfo.getInstalledFinishTime())) {
                params.put("index_installed_finish_time", attributionInfo.getInstalledFinishTime());
            }
            if (!TextUtils.isEmpty(attributionInfo.getStartDownloadTime())) {
                params.put("index_start_download_time", attributionInfo.getStartDownloadTime());
            }
            TrackIdInfo trackIdInfo = attributionInfo.getTrackIdInfo();
            if (trackIdInfo != null) {
                if (!TextUtils.isEmpty(trackIdInfo.getChannel())) {
                    params.put("index_track_channel", trackIdInfo.getChannel());
                }
                if (!TextUtils.isEmpty(trackIdInfo.getCallback())) {
                    params.put("index_track_callback", trackIdInfo.getCallback());
                }
                if (!TextUtils.isEmpty(trackIdInfo.getTaskId())) {
                    params.put("index_track_task_id", trackIdInfo.getTaskId());
                }
                if (!TextUtils.isEmpty(trackIdInfo.getSubTaskId())) {
                    params.put("index_track_sub_task_id", trackIdInfo.getSubTaskId());
                }
            }
        }

        if (!TextUtils.equals("150000256", "25085056")) {
            params.put("is_reload", APP.isNewUserFirstLaunch + "");
        }
        
        // The map becomes a query string appended to the attribution endpoint, and PluginRely then
        // adds its common URL parameters.
        final String signUrl = Util.getSortedParamStr(params);
        if (PluginRely.isDebuggable()){
            LOG.E("sign_check", "fetch - usr:" + usr);
        }
        String url = URL.URL_GUIYIN_RIHUO + signUrl;
        
        url = PluginRely.appendURLParam(url, false, false);
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "发起请求,类型为:" + type + ",请求url=" + url + ",当前为第" + attemptCount + "次");
            // In debug builds only, a request close to the start of the day triggers
            // RequestDebugChecker's custom crash report.
            RequestDebugChecker.checkMidnightRequest(url);
        }
        if (PluginRely.isDebuggable()){
            LOG.E("sign_check", "fetch - url:" + url);
        }
        // For usr reports only, the outcome of the oaid and imei lookups is sent to the analytics
        // helper before the request. This happens even if the cross-day check below then stops the
        // request.
        if (USR_TYPE.equals(type)){
            /**
             * 上报oaid数据错误数据，记录到神策，获取失败需要分析各种情况
             * 3种情况：
             * 1 获取oaid失败
             * 2 获取oaid过程中触发了上报
             * 3 没有触发oaid的获取
             */
            if(!TextUtils.isEmpty(PluginRely.getOaid())){
                // Branches are tried in order. A known oaid is reported as success with its fetch
                // time, a recorded error message as a failure, a started fetch as unfinished, and
                // otherwise as never started.
                SensorsDataHelper.trackOaidGet("success","",
                        "",IreaderApplication.getInstance().getApplicationAttachTime(),PluginRely.oaidGetTime);
            } else if (!TextUtils.isEmpty(PluginRely.oiadErrMsg)){
                SensorsDataHelper.trackOaidGet("fail","",
                        PluginRely.oiadErrMsg,IreaderApplication.getInstance().getApplicationAttachTime(),0L);
            } else if (PluginRely.oiadStartGet){
                SensorsDataHelper.trackOaidGet("","oaid触发获取但未获取完成",
                        PluginRely.oiadErrMsg,IreaderApplication.getInstance().getApplicationAttachTime(),0L);
            } else {
                SensorsDataHelper.trackOaidGet("","oaid未触发获取",
                        PluginRely.oiadErrMsg,IreaderApplication.getInstance().getApplicationAttachTime(),0L);
            }

            // The last numeric argument is the time elapsed since application attach, measured
            // against System.currentTimeMillis.
            if(TextUtils.isEmpty(PluginRely.getIMEI(false))){
                SensorsDataHelper.trackDeviceInfo(AttributionReporter.IMEI_TYPE, "fail","imei获取失败",
                        IreaderApplication.getInstance().getApplicationAttachTime(),System.currentTimeMillis() - IreaderApplication.getInstance().getApplicationAttachTime(),"");
            } else {
                SensorsDataHelper.trackDeviceInfo(AttributionReporter.IMEI_TYPE, "success","",
                        IreaderApplication.getInstance().getApplicationAttachTime(),System.currentTimeMillis() - IreaderApplication.getInstance().getApplicationAttachTime(),"");
            }
        }

        // 进入过后台且当前时间与进入后台时间已跨天，并且未在播放时，不发起请求
        if (APP.backgroundTime > 0
                && !DATE.isSameDayOfMillis(System.currentTimeMillis(), APP.backgroundTime)
                && !TtsEntryUtils.isPlaying()
        ) {
            return;
        }

        // The response arrives through the listener set up above.
        httpChannel.getUrlString(url);
        
    }
    
}
