package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * An emoji (sticker) of a pack, as the server's pack list describes it.
 */
public class EmotInfo {

    public int id;
    /** 所属表情包 */
    public int pack_id;
    public String name;
    /** 图片表情的图片地址 */
    public String sticker_url;
    /** 文字表情的文字 */
    public String str_char;
    public int width;
    public int height;
}
