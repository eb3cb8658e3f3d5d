/*
 * Reads the install attribution that the Huawei app market content provider keeps for this package
 * and sends it as one analytics event. reportTrack first requires the customer id to appear in the
 * Huawei channel resource. It then calls queryAttribution, which fills the static fields from the
 * provider row and parses the JSON in trackId into channel, callback and task fields. The queried
 * flag limits the provider lookup to the first call, so later reports reuse the cached values.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class HuaweiTrackHelper {

    private static final String LOG_TAG = "HwTrack";
    
    private static final String HUAWEI_APPMARKET_URI = "content://com.huawei.appmarket.commondata/item/5";
    private static final int CURSOR_COLUMN_ONE = 1;
    private static final int CURSOR_COLUMN_TWO = 2;
    private static final int CURSOR_COLUMN_THREE = 3;
    private static final int CURSOR_COLUMN_FOUR = 4;

    /**
     * Filled by queryAttribution and read by reportTrack. Each stays null when the provider gives
     * no usable row, and JSONObject.put with a null value leaves that key out of the event.
     */
    private static String clickTime;
    private static String installFinishTime;
    private static String startDownloadTime;
    private static String trackId;
    private static String trackChannel;
    private static String callback;
    private static String taskId;
    private static String subTaskId;
    private static String rtaId;

    /**
     * Set before the lookup runs, so even a failed or empty query is not repeated in this process.
     */
    private static boolean queried = false;

    private static void queryAttribution() {
        if (queried) { // 已经查询过了，就不再查询了
            return;
        }
        queried = true;

        Context context = APP.getAppContext();
        Uri uri = Uri.parse(HUAWEI_APPMARKET_URI);
        String packageName = context.getPackageName();
        LOG.I(LOG_TAG, "通过华为应用市场查询归因信息，当前App包名为：" + packageName + "，渠道号：" + Device.CUSTOMER_ID);
        Cursor cursor = null;
        try {
            // The package name is the only selection argument and no projection is given; a null
            // cursor means the market returned nothing, which the log treats as organic traffic.
            cursor = context.getContentResolver().query(uri, null, null, new String[] { packageName }, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // Only read the row when all attribution columns are present
                if (cursor.getColumnCount() > CURSOR_COLUMN_FOUR) {
                    // Columns 1 to 4 hold click time, install finish time, download start time and
                    // the attribution string; column 0 is not read.
                    clickTime = cursor.getString(CURSOR_COLUMN_ONE);
                    LOG.I(LOG_TAG, "当前APP在广告位点击安装按钮的时间（秒）" + clickTime);

                    installFinishTime = cursor.getString(CURSOR_COLUMN_TWO);
                    LOG.I(LOG_TAG, "当前APP安装完成的时间（秒）" + installFinishTime);

                    startDownloadTime = cursor.getString(CURSOR_COLUMN_THREE);
                    LOG.I(LOG_TAG, "当前APP开始下载的时间（秒）" + startDownloadTime);

                    trackId = cursor.getString(CURSOR_COLUMN_FOUR);
                    LOG.I(LOG_TAG, "当前APP付费推广的归因信息：" + trackId);
                } else {
                    LOG.D(LOG_TAG, "查询失败，原因是该设备的应用市场不支持该项查询");
                }
            } else {
                LOG.D(LOG_TAG, "查询失败，华为应用市场返回cursor==null，这里一般会是自然量");
            }
        } catch (Exception e) {
            LOG.E(LOG_TAG, "华为应用市场归因查询异常", e);
        } finally {
            // Closed on every path, including when the query or a getString call throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // trackId is parsed as a JSON object. optString yields an empty string for a missing key,
        // so after a successful parse the fields are empty rather than null. A parse error leaves
        // them as they were.
        if (!TextUtils.isEmpty(trackId)) {
            try {
                JSONObject trackJson = new JSONObject(trackId);
                trackChannel = trackJson.optString("channel");
                LOG.I(LOG_TAG, "归因信息解析，渠道：" + trackChannel);
                callback = trackJson.optString("callback");
                LOG.I(LOG_TAG, "归因信息解析，回传参数（投放任务选择了华为分析归因，则智能分包获取到的归因信息中没有callback值）："
                        + callback);
                taskId = trackJson.optString("taskid");
                LOG.I(LOG_TAG, "归因信息解析，任务ID：" + taskId);
                subTaskId = trackJson.optString("subTaskId");
                LOG.I(LOG_TAG, "归因信息解析，子任务ID：" + subTaskId);
                rtaId = trackJson.optString("RTAID");
                LOG.I(LOG_TAG, "归因信息解析，RTAID：" + rtaId);

            } catch (Exception e) {
                LOG.E(LOG_TAG, "华为应用市场归因解析异常", e);
            }
        } else {
            LOG.D(LOG_TAG,
                    "归因信息为空，这里包含一定的低版本应用市场推广量，但如果存在下载时间等，却没有归因信息，一般是从第三方跳转到应用市场下载的自然量");
        }
    }

    /**
     * Only channels listed in the hw_shangdian_channel resource take part; the check is a
     * substring match of Device.CUSTOMER_ID against that resource text.
     */
    public static void reportTrack() {
        if (!APP.getString(R.string.hw_shangdian_channel).contains(Device.CUSTOMER_ID)) {
            LOG.I(LOG_TAG,
                    "非华为渠道，不通过华为应用市场查询归因信息，华为渠道：" + APP.getString(R.string.hw_shangdian_channel)
                            + "，当前渠道：" + Device.CUSTOMER_ID);
            return;
        }
        queryAttribution();

        // Any exception while building or sending the event is caught and dropped here, so it does
        // not reach the caller.
        try {
            JSONObject originData = new JSONObject();
            originData.put("click_time", clickTime);
            originData.put("install_finish_time", installFinishTime);
            originData.put("start_download_time", startDownloadTime);
            originData.put("track_id", trackId);
            originData.put("track_channel", trackChannel);
            // A non-empty trackId gives toufang. Without one, a recorded download start time gives
            // nature, and no download time gives threeJump. For example, an empty trackId with
            // startDownloadTime set leads to nature.
            if (TextUtils.isEmpty(trackId)) {
                if (TextUtils.isEmpty(startDownloadTime)) {
                    originData.put("track_from", "threeJump");
                } else {
                    originData.put("track_from", "nature");
                }
            } else {
                originData.put("track_from", "toufang");
            }

            SensorsDataHelper.trackEvent2("HwMarketTrack", originData);
        } catch (Exception exception) {
        }
    }
}
