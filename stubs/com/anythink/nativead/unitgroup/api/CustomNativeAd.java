// Stand-in for the AnyThink (TopOn) SDK's custom native-ad base (the SDK is not shipped; no native ad is ever made).
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdAppInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;

import java.util.List;

public abstract class CustomNativeAd {
    private String title;
    private String descriptionText;
    private String callToActionText;
    private String adFrom;
    private String mainImageUrl;
    private String iconImageUrl;
    private String videoUrl;
    private List<String> imageUrlList;
    private ATAdAppInfo adAppInfo;
    private String lastEvent;

    public void setTitle(String v) { title = v; }
    public void setDescriptionText(String v) { descriptionText = v; }
    public void setCallToActionText(String v) { callToActionText = v; }
    public void setAdFrom(String v) { adFrom = v; }
    public void setMainImageUrl(String v) { mainImageUrl = v; }
    public void setIconImageUrl(String v) { iconImageUrl = v; }
    public void setVideoUrl(String v) { videoUrl = v; }
    public void setImageUrlList(List<String> v) { imageUrlList = v; }
    public void setAdAppInfo(ATAdAppInfo v) { adAppInfo = v; }

    public String getIconImageUrl() { return iconImageUrl; }
    public boolean isNativeExpress() { return false; }
    public View getAdMediaView(Object... objects) { return null; }
    public ViewGroup getCustomAdContainer() { return null; }
    public void prepare(View view, ATNativePrepareInfo prepareInfo) { }
    public void destroy() { }

    /**
     * Each notify method only stores the last event name in this stub, while in the AnyThink SDK
     * these calls pass the event on to the app's native-ad listeners.
     */
    public void notifyAdImpression() { lastEvent = "impression"; }
    public void notifyAdClicked() { lastEvent = "clicked"; }
    public void notifyAdDislikeClick() { lastEvent = "dislike"; }
    public void notifyAdVideoStart() { lastEvent = "videoStart"; }
    public void notifyAdVideoEnd() { lastEvent = "videoEnd"; }
    public void notifyAdVideoPlayProgress(int percent) { lastEvent = "progress:" + percent; }
    public void notifyAdVideoVideoPlayFail(String code, String msg) { lastEvent = "videoFail:" + code; }
}
