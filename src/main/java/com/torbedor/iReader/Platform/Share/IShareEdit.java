package com.torbedor.iReader.Platform.Share;

/**
 * 分享编辑框确认后的回调
 *
 * @see UIShareEdit
 */
public interface IShareEdit {
    /**
     * @param text      输入的文字
     * @param imagePath 截图路径，没有截图时为空串
     */
    void onEdit(String text, String imagePath);
}
