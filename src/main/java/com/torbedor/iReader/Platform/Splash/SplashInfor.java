/*
 * Parses one splash JSON entry, decides whether it is expired, and makes sure its image is on
 * disk. init fills the fields and calls load, which deletes the files of an expired entry.
 * Otherwise load starts download, unless the file exists or another instance is already fetching
 * it, which SplashCache tracks. download writes to a .tmp file and stores the expected content
 * length in SPHelperTemp under the URL's MD5. When the download completes, the tmp file is renamed
 * only if its size matches that length, and errors are retried up to RETRY_COUNT times.
 */
package com.torbedor.iReader.Platform.Splash;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DATA_ON_RECV;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.Serializable;

import org.json.JSONObject;

public class SplashInfor implements Serializable{

    private static final long serialVersionUID = -7735804057137253410L;

    private static final int RETRY_COUNT = 3;

    private long mStartTime;
    public long mEndTime;
    protected String mUnique;
    public String mFilePath;
    private String mFileTmp;
    private String mSplashUrl;
    public long mShowTime;

    public String mAction;
    public String mActionData;

    public boolean isExpired;
    public int mId;
    private HttpChannel mChannel;
    private int mRetry;

    protected SplashInfor() {

    }

    protected boolean init(String data) {
        // Set first, so empty data or a parse failure leaves the entry treated as expired.
        isExpired = true;
        if (STR.isEmptyNull(data)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(data);
            mSplashUrl = object.optString("splashurl", "");
            mStartTime = object.optLong("starttime", 0);
            mEndTime = object.optLong("endtime", 0);
            mShowTime = object.optLong("showtime", 0);
            String action = object.optString("action", "");
            String actionData = object.optString("data", "");

            long currDate = DATE.currDateLong();
            // The start time is only checked for zero, not against now, so an entry whose window
            // has not yet begun is not expired.
            isExpired = currDate > mEndTime || mStartTime == 0 || mEndTime == 0;
            if (!STR.isEmptyNull(action) && !STR.isEmptyNull(actionData)) {
                mAction = action;
                mActionData = actionData;
                LOG.I("LOG", "Splash Data Action:" + mAction + "ActionData:" + mActionData);
            }
            // Naming the file after the MD5 of the URL maps the same URL to the same file and
            // preference key on every launch.
            mUnique = MD5.getMD5(mSplashUrl);
            mFilePath = PATH.getSkinDir() + mUnique;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Computed after the try block, so fields parsed before an exception still count toward
        // success.
        boolean isSuccess = mStartTime > 0 && mEndTime > 0 && !STR.isEmptyNull(mSplashUrl);

        // load runs even when isSuccess is false; an empty URL or an expired entry takes its
        // cleanup branch.
        load();
        return isSuccess;
    }

    private void load() {
        mFileTmp = mFilePath + ".tmp";
        if (isExpired || STR.isEmptyNull(mSplashUrl)) {
            FILE.delete(mFilePath);
            FILE.delete(mFileTmp);
            // A stored length of 0 makes the next download discard any leftover tmp file.
            SPHelperTemp.getInstance().setInt(mUnique, 0);
            return;
        }

        // Stops a second instance with the same URL from starting a parallel download into the
        // same tmp file.
        if (SplashCache.isRegistered(mFilePath)) {
            return;
        }
        if (FILE.isExist(mFilePath)) {
            return;
        }
        SplashCache.register(mFilePath, this);
        download();
    }

    private void download() {
        if (mChannel != null) {
            mChannel.cancel();
            mChannel = null;
        }

        // A stored length of 0 means the expected size is unknown, so a leftover tmp file cannot
        // be checked and is dropped. A nonzero length keeps the tmp file for this download.
        int len = SPHelperTemp.getInstance().getInt(mUnique, 0);
        if (len == 0) {
            FILE.delete(mFileTmp);
        }
        if (FILE.isExist(mFilePath)) {
            return;
        }

        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventId, Object data) {
                // 7: 下载完成
                if (eventId == 7) {
                    if (FILE.isExist(mFileTmp)) {
                        int len = (int) FILE.getSize(mFileTmp);
                        // A size that differs from the recorded length, such as 48000 bytes
                        // against an expected 50000, means the file is incomplete. It is deleted
                        // and the length reset, so the next attempt starts fresh.
                        if (len != SPHelperTemp.getInstance().getInt(mUnique, 0)) {
                            FILE.delete(mFileTmp);
                            SPHelperTemp.getInstance().setInt(mUnique, 0);
                        } else {
                            FILE.rename(mFileTmp, mFilePath);
                        }
                    }
                    SplashCache.unregister(mFilePath);
                // 0: 出错
                } else if (eventId == 0) {
                    // mRetry is an instance field that is never reset, so one entry makes at most
                    // four attempts in all. download cancels the previous channel before each
                    // retry.
                    if (mRetry < RETRY_COUNT) {
                        mRetry++;
                        download();
                        return;
                    }
                    SplashCache.unregister(mFilePath);
                // 4: 收到响应
                } else if (eventId == 4) {
                    // Only the first recorded length is kept; later responses do not overwrite a
                    // nonzero stored value.
                    int len = SPHelperTemp.getInstance().getInt(mUnique, 0);
                    if (len == 0) {
                        DATA_ON_RECV response = (DATA_ON_RECV) data;
                        len = response.contentLength;
                        SPHelperTemp.getInstance().setInt(mUnique, len);
                    }
                }

            }
        });
        mChannel.getUrlFileContinue(mSplashUrl, mFileTmp);
    }

}
