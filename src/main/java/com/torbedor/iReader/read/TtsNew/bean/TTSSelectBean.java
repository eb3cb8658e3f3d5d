/*
 * One option in a bottom chooser: the label and value are set at construction, and the row's views
 * are filled in later by the code that builds the row.
 */
package com.torbedor.iReader.read.TtsNew.bean;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 底部选择框（语速、定时）的一行：文字和值，以及 TTSSelectView 给它建的行内控件
 */
public class TTSSelectBean {
    public String content;
    /** 语速值；或定时毫秒数（-2 播完本章，0 不开启） */
    public int duration;
    public TextView textView;
    public ImageView imageView;

    public TTSSelectBean(String content, int duration) {
        this.content = content;
        this.duration = duration;
    }
}
