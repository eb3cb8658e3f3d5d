package com.torbedor.iReader.ui.view.widget.editor.bean;

import android.text.TextUtils;

/**
 * An image inserted in the editor: the local file until it is uploaded, then its address.
 */
public class ImgInsertInfo {

    /** 本地图片 */
    public String mLocalPath;
    /** 圈子 id（上传时用） */
    public String mCircleId;
    /** 显示用的网络地址 */
    public String showImgurl;
    /** 上传后的地址 */
    public String imgurl;
    public int width;
    public int height;

    /** 有可用的图片（本地文件或网络地址） */
    public boolean isValid() {
        return !TextUtils.isEmpty(showImgurl) || !TextUtils.isEmpty(imgurl) || !TextUtils.isEmpty(mLocalPath);
    }

    /** 已是网络图片（不需要上传） */
    public boolean isDownloaded() {
        return !TextUtils.isEmpty(showImgurl);
    }
}
