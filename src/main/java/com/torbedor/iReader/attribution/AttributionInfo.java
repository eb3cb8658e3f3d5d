package com.torbedor.iReader.attribution;

/**
 * Install attribution from the app market: when the user entered the market page, started the
 * download and finished the install, and the ad track.
 */
public class AttributionInfo {

    private final String enterAgTime;
    private final String startDownloadTime;
    private final String installedFinishTime;
    private final TrackIdInfo trackIdInfo;

    public AttributionInfo(String enterAgTime, String startDownloadTime, String installedFinishTime, TrackIdInfo trackIdInfo) {
        this.enterAgTime = enterAgTime;
        this.startDownloadTime = startDownloadTime;
        this.installedFinishTime = installedFinishTime;
        this.trackIdInfo = trackIdInfo;
    }

    public String getEnterAgTime() {
        return enterAgTime;
    }

    public String getStartDownloadTime() {
        return startDownloadTime;
    }

    public String getInstalledFinishTime() {
        return installedFinishTime;
    }

    public TrackIdInfo getTrackIdInfo() {
        return trackIdInfo;
    }
}
