/*
 * Wraps one `Download`, created along with the proxy, and forwards each call to it. `downloadInfo`
 * is read from that task once, in the constructor, and no later call here such as `initTaskInfo`
 * reassigns it. `onStateChanged` and `onInitTask` are empty, and nothing in this class calls them.
 */
package com.torbedor.iReader.core.download;

import java.util.HashMap;

public class DownloadTaskProxy {

    private Download download = new Download();

    public DOWNLOAD_INFO downloadInfo;

    /**
     *  construct method
     */
    public DownloadTaskProxy() {
        downloadInfo = download.mDownloadInfo;
    }


    public void setParamsMap(HashMap<String, Object> map) {
        download.setParamsMap(map);
    }

    /**
     *  cancel download task
     */
    public void cancel() {
        download.cancel();
    }


    public void cancelDownload() {
        download.cancelDownload();
    }

    /**
     * The three protected notify methods pass straight through to the task's `onError`, `onFinish`
     * and `onRecv`.
     */
    protected void notifyError() {
        download.onError();
    }


    protected void notifyFinish() {
        download.onFinish();
    }


    protected void notifyRecv() {
        download.onRecv();
    }

    /**
     *  pause download
     */
    public void pause() {
        download.pause();
    }

    /**
     *  set download status
     *  @param status
     */
    public void setDownloadStatus(int status) {
        download.setDownloadStatus(status);
    }


    public void restart() {
        download.reStart();
    }

    public void onStateChanged() {
    }

    protected void onInitTask() {
    }

    /**
     *  init DownloadTask
     */
    public void initTask(String fileName, String filePathName, int apiState, boolean isAutoReDownload, boolean isIgnoreNet3G) {
        download.init(fileName, filePathName, apiState, isAutoReDownload, isIgnoreNet3G);
    }


    public void initTaskInfo(DOWNLOAD_INFO info) {
        download.init(info);
    }


    public Object getParam(String key) {
        return download.getParamByKey(key);
    }


    public void setUrl(String url) {
        download.setURL(url);
    }

    /**
     *  set download task waiting status
     */
    public void waiting() {
        download.waiting();
    }


    public void start() {
        download.start();
    }

    /**
     *  init DownloadTask
     */
    public void initTaskSimple(String fileName, String filePathName, int apiState, boolean isAutoReDownload) {
        // Same as `initTask`, with the last argument, which `initTask` passes as `isIgnoreNet3G`,
        // fixed to true.
        download.init(fileName, filePathName, apiState, isAutoReDownload, true);
    }
}
