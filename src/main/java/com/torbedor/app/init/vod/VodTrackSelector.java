/*
 * Track selector that keeps a fixed index and passes it with every selection request to
 * VodInit.selectTrack.
 */
package com.torbedor.app.init.vod;

import com.bytedance.playerkit.player.source.MediaSource;
import com.bytedance.playerkit.player.source.Track;
import com.bytedance.playerkit.player.source.TrackSelector;

import java.util.List;

public final class VodTrackSelector implements TrackSelector {
    /**
     * Fixed index passed first to VodInit.selectTrack on every call.
     */
    public final int trackIndex;
    public VodTrackSelector(int i) {
        this.trackIndex = i;
    }

  @Override
    public final Track selectTrack(int i, int i2, List list, MediaSource mediaSource) {
        return VodInit.selectTrack(this.trackIndex, i, i2, list, mediaSource);
    }
}
