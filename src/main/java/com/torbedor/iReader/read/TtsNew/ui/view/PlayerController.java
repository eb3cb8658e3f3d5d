/*
 * An empty FrameLayout; with only a Context constructor it can be built in code but not inflated
 * from XML.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 旧版头部里放播放控制的位置。本版的播放控制条是列表里的一项（PlayControllerLayout），这里是空的
 */
public class PlayerController extends FrameLayout {

    public PlayerController(Context context) {
        super(context);
    }
}
