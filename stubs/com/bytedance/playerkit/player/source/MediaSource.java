// Stand-in for the Volcengine player kit's media source (the kit is not shipped).
package com.bytedance.playerkit.player.source;

public class MediaSource {
    private String mediaId;
    private String url;
    private long duration;

    public MediaSource() {
    }

    public MediaSource(String mediaId, String url, long duration) {
        this.mediaId = mediaId;
        this.url = url;
        this.duration = duration;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    /** Length in ms; 0 when not known. */
    public long getDuration() {
        return duration;
    }
}
