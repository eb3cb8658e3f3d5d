// Stand-in for the Volcengine player kit's track selector (the kit is not shipped).
package com.bytedance.playerkit.player.source;

import java.util.List;

public interface TrackSelector {
    Track selectTrack(int type, int trackType, List<Track> tracks, MediaSource source);
}
