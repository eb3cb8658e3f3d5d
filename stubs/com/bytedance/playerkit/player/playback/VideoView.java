// Stand-in for the Volcengine player kit's video view (the kit is not shipped; it shows no picture).
package com.bytedance.playerkit.player.playback;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.playerkit.player.source.MediaSource;

public class VideoView extends FrameLayout {

    private MediaSource dataSource;

    public VideoView(Context context) {
        super(context);
    }

    public MediaSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(MediaSource dataSource) {
        this.dataSource = dataSource;
    }
}
