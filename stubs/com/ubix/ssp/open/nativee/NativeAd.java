// Stand-in for the UBiX ad SDK's native ad (the SDK is not shipped; no native ad is ever loaded).
package com.ubix.ssp.open.nativee;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface NativeAd {
    String getTitle();
    String getDesc();
    String getActionButtonText();
    String getAdSource();
    String getImageUrl();
    List<UBiXImage> getImageList();
    String getAppIcon();
    boolean isVideoAd();
    CustomizeVideo getCustomizeVideo();
    View getMediaView();
    void setVideoListener(UBiXNativeVideoListener listener);
    void registerViews(ViewGroup container, List<View> clickViews, List<View> creativeViews, UBiXNativeInteractionListener listener);
    void destroy();
    String getAppName();
    String getAppPackageName();
    String getAppPublisher();
    String getAppVersion();
    String getAppPermissionLink();
    String getAppPrivacyLink();
    long getAppDownloadSize();

    interface CustomizeVideo {
        String getVideoUrl();
    }
}
