/*
 * Syncs reading-experience data with a server in an upload-then-download cycle. startSync chooses
 * upload or download by comparing the time since the last upload, kept in SPHelperTemp, with an
 * interval the server supplies. startUpload serializes ExperienceInfo on a worker thread, then
 * gzips, DES-encrypts and posts it. The reply handler decrypts the reply and saves the next order
 * id and interval, then either retries the upload once or clears the stats file and downloads. The
 * download is written to a .cache file, which replaces ReadActionStats.pendingFilePath on success,
 * and disableSync cancels the current channel and stops new requests.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

public final class ExperienceSyncManager extends BackupPathBase {
    /**
     * Set by disableSync and cleared by startSync. It is checked before any new channel starts.
     */
    private boolean stopped = false;
    private Thread syncThread;
    private ExperienceCallback listener;
    /**
     * Counts upload replies with a failing status; parseSyncResponse uploads again only when the
     * count reaches 1.
     */
    private int retryCount = 0;
    /**
     * Each start cancels and replaces the previous channel, so one request runs at a time.
     */
    private HttpChannel channel;

    private static ExperienceSyncManager instance;

    private ExperienceSyncManager() {
    }

    public static ExperienceSyncManager getInstance() {
        if (instance == null) {
            synchronized (ExperienceSyncManager.class) {
                instance = new ExperienceSyncManager();
            }
        }
        return instance;
    }

    private boolean isUploadDue() {
        int logUploadDate = SPHelperTemp.getInstance().getInt("AutoUpload", Util.getCurrDate());
        // True when the stored AutoUpload value is 0 or differs from today's date value. With
        // nothing stored, the default is today, which gives false.
        return logUploadDate == 0 || logUploadDate != Util.getCurrDate();
    }


    private OnHttpEventListener httpListener = new OnHttpEventListener() {

        @Override
        public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object obj) {
            // Event 6 carries the upload reply bytes. Event 0 marks a failed upload, which still
            // moves on to the download.
            switch (event) {
                case 6://代表上传，上传的返回的结果
                    byte[] result = (byte[]) obj;
                    parseSyncResponse(result);
                    break;
                case 0://上传失败
                {
                    startDownload();
                }
                break;
            }
        }

    };

    // 解析响应
    private void parseSyncResponse(byte[] obj) {
        try {
            byte[] obbb = obj;
            byte[] data = Util.desDecrypt(obbb, "CHANGEME");
            data = Zip.unGZip(data);
            String string = new String(data, "UTF-8");
            // Reset
            SPHelperTemp.getInstance().setString("Exp_Syn_Date_OrderId", "");
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", 10000L);

            JSONObject jsonObj = new JSONObject(string);
            // 保存交易号
            String orderId = jsonObj.optString("nextOrderId", "");
            ExperienceOpenBookManager.getInstance().saveOrderId(orderId);
            // 记录同步间隔
            int intervalSecond = jsonObj.optInt("intervalSecond", 10000);
            // The server interval is in seconds and is stored in milliseconds; for example, 600
            // becomes 600,000.
            SPHelperTemp.getInstance().setLong("Exp_Syn_Date_Length", intervalSecond * 1000);

            int status = jsonObj.optInt("status", 1);
            // Status 0 or 3 means a retry, at most once until retryCount is reset. Any other
            // status, including a missing one that defaults to 1, counts as success.
            if (status == 0 || status == 3) {
                if (++retryCount <= 1) {
                    startUpload();
                }
            } else {
                retryCount = 0;
                // 清理统计文件
                ReadActionStats.clearStatsFile();
                ExperienceOpenBookManager.getInstance().setUserName(userName);
                // 开始下载
                Thread.sleep(3000L);
                startDownload();
            }
        } catch (Exception e) {
            LOG.I("LOG", "ERROR..paserUploadForResult");
            if (listener != null) {
                // Error 2 reports a decode or parse failure. startDownload reports error 1 when
                // the user name is missing.
                listener.onExperienceError(2);
            }
        }
    }

    /**
     * 下载同步数据
     */
    private void startDownload() {
        if (TextUtils.isEmpty(userName)) {
            if (listener != null) {
                listener.onExperienceError(1);
            }
            return;
        }
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        if (stopped) {
            return;
        }

        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                switch (event) {
                    case 7:// 文件下载完成
                        // 下载成功后删除原文件,将.cache修改为原文件名保留
                        FILE.delete(ReadActionStats.pendingFilePath);
                        FILE.rename(ReadActionStats.pendingFilePath + ".cache", ReadActionStats.pendingFilePath);
                        notifyEmpty();
                        break;
                    case 0:
                        if (listener != null) {
                            listener.onExperienceError(2);
                        }
                        break;
                }
            }
        });
        // Downloads into a .cache sibling file, so a failed transfer leaves the existing file as
        // it was.
        channel.getUrlFile(URL.appendURLParam(URL.URL_EXP_DOWN), ReadActionStats.pendingFilePath + ".cache");
    }

    public synchronized void disableSync() {
        // 关闭
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        stopped = true;
    }

    public synchronized ExperienceCallback getListener() {
        return listener;
    }

    public synchronized void startSync(String user) {
        // Clears the retry count and stopped flag, and sends the listener an empty result before
        // any network work.
        retryCount = 0;
        stopped = false;
        setUserName(user);
        notifyEmpty();
        // 网络检测
        if (Device.getNetType() == -1) {
            return;
        }

        long lastTime = SPHelperTemp.getInstance().getLong("Exp_Syn_Date", 0);
        long now = System.currentTimeMillis();

        // Uploads when more than the stored interval (10000 ms by default) has passed since the
        // last upload stamp, and otherwise only downloads. For example, an upload 5 s ago with the
        // default interval goes straight to download.
        if (now - lastTime > SPHelperTemp.getInstance().getLong("Exp_Syn_Date_Length", 10000L)) {
            startUpload();
        } else {
            startDownload();
        }
    }

    public synchronized void requestUpload(String user) {
        setUserName(user);
        // Returns early when isUploadDue is true, and also while an earlier upload thread is still
        // running.
        if (isUploadDue()) {
            return;
        }
        if (syncThread != null && syncThread.isAlive()) {
            return;
        }
        startUpload();
    }

    public synchronized void setListener(ExperienceCallback listener) {
        this.listener = listener;
    }

    // 开始上传数据
    public synchronized void startUpload() {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        // 网络检测
        if (Device.getNetType() == -1) {
            return;
        }
        if (stopped) {
            return;
        }
        // 先写入时间标识
        SPHelperTemp.getInstance().setLong("Exp_Syn_Date", System.currentTimeMillis());
        setUploadFlag(0);
        syncThread = new Thread(new Runnable() {

            @Override
            public void run() {
                ExperienceInfo info = new ExperienceInfo(userName);
                String json = info.toJson();
                // With nothing to upload, the worker goes straight to the download.
                if (TextUtils.isEmpty(json)) {
                    startDownload();
                    return;
                }
                try {
                    // 加密
                    byte[] obj = json.getBytes("UTF-8");
                    // Encoding order is UTF-8, then gzip, then DES; parseSyncResponse undoes it in
                    // reverse order.
                    obj = Zip.gZip(obj);
                    obj = Util.desEncrypt(obj, "CHANGEME");
                    channel = new HttpChannel();
                    // Replies go to httpListener, which passes them to parseSyncResponse or
                    // startDownload.
                    channel.setOnHttpEventListener(httpListener);
                    channel.getUrlByteArray(URL.appendURLParam(URL.URL_EXP_UPLOAD), obj);
                } catch (Exception e) {
                    // be silent
                }
            }

        }, "Upload Exp");
        syncThread.start();
    }

    public synchronized void setUploadFlag(int flag) {
        SPHelperTemp.getInstance().setInt("AutoUpload", flag);
    }

    private void notifyEmpty() {
        AccountExperienceResp res = new AccountExperienceResp();
        res.init();
        notifyListener(res);
    }

    private void notifyListener(AccountExperienceResp info) {
        if (listener != null) {
            listener.onExperienceResult(info);
        }
    }
}
