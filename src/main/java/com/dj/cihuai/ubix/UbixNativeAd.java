/*
 * Wraps a UBiX ad for the AnyThink custom native ad interface, in one of two modes fixed by the
 * constructor: an express ad whose view the SDK renders, or a self-rendered native ad whose text,
 * images, icon, video and app info are copied into the base class at construction. After
 * construction, the caller uses getAdMediaView to get the view to show and prepare to register
 * listeners. Those listeners forward UBiX exposure, click, close and video events to the base
 * class notify methods. destroy releases whichever UBiX ad is held.
 */
package com.dj.cihuai.ubix;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.nativee.NativeAd;
import com.ubix.ssp.open.nativee.UBiXImage;
import com.ubix.ssp.open.nativee.UBiXNativeInteractionListener;
import com.ubix.ssp.open.nativee.UBiXNativeVideoListener;
import com.ubix.ssp.open.nativee.express.NativeExpressAd;
import com.ubix.ssp.open.nativee.express.UBiXNativeExpressInteractionListener;
import com.ubix.ssp.open.nativee.express.UBiXNativeExpressVideoListener;

import java.util.ArrayList;
import java.util.List;

public class UbixNativeAd extends CustomNativeAd {

    private static final String TAG = "UBiXNativeAd";

    private NativeExpressAd expressAd;
    private NativeAd nativeAd;
    /**
     * Captured once in the express constructor and returned by getAdMediaView; destroy does not
     * clear it.
     */
    private View expressView;

    private final Context context;
    /**
     * Chosen by the constructor and never changed; it selects the branch in getAdMediaView and the
     * value of isNativeExpress.
     */
    private final boolean isExpressAd;

    public UbixNativeAd(Context context, NativeExpressAd expressAd) {
        this.context = context;
        this.expressAd = expressAd;
        this.expressView = expressAd.getNativeExpressView();
        isExpressAd = true;
    }

    public UbixNativeAd(Context context, NativeAd nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
        bindNativeAd(context, nativeAd);
        isExpressAd = false;
    }

    /**
     * Each asset is copied only when non-empty, so an empty UBiX value leaves the base class field
     * at its default instead of overwriting it.
     */
    private void bindNativeAd(Context context, NativeAd nativeAd) {
        if (!TextUtils.isEmpty(nativeAd.getTitle())) {
            setTitle(nativeAd.getTitle());
        }
        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
            setDescriptionText(nativeAd.getDesc());
        }
        if (!TextUtils.isEmpty(nativeAd.getActionButtonText())) {
            setCallToActionText(nativeAd.getActionButtonText());
        }
        if (!TextUtils.isEmpty(nativeAd.getAdSource())) {
            setAdFrom(nativeAd.getAdSource());
        }

        // The main image falls back to the first list entry. For example, an empty getImageUrl
        // with a list [a, b] gives main image a and image list [a, b]. The image list is set only
        // when the list is non-empty.
        String mainImgUrl = nativeAd.getImageUrl();
        List<UBiXImage> images = nativeAd.getImageList();
        List<String> imageUrlList = new ArrayList<>();
        if (images != null && !images.isEmpty()) {
            if (TextUtils.isEmpty(mainImgUrl)) {
                mainImgUrl = images.get(0).getUrl();
            }
            for (UBiXImage image : images) {
                imageUrlList.add(image.getUrl());
            }
            setImageUrlList(imageUrlList);
        }
        if (!TextUtils.isEmpty(mainImgUrl)) {
            setMainImageUrl(mainImgUrl);
        }

        String icon = nativeAd.getAppIcon();
        if (!TextUtils.isEmpty(icon)) {
            setIconImageUrl(icon);
        }

        // The video URL is copied only for a video ad that also supplies a customize-video object
        // with a non-empty URL.
        if (nativeAd.isVideoAd() && nativeAd.getCustomizeVideo() != null) {
            NativeAd.CustomizeVideo cv = nativeAd.getCustomizeVideo();
            if (!TextUtils.isEmpty(cv.getVideoUrl())) {
                setVideoUrl(cv.getVideoUrl());
            }
        }

        setAdAppInfo(new UbixAdAppInfo(nativeAd));

    }

    /**
     * Each held ad is destroyed and nulled, so a second call does nothing. After this, the null
     * nativeAd makes getAdMediaView return null and getIconImageUrl return an empty string.
     */
    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public View getAdMediaView(Object... object) {
        if (isExpressAd) {
            return expressView;
        } else {
            // Only a live native video ad yields a view; image-only native ads and destroyed ads
            // return null. Each call registers a fresh video listener on the ad.
            if (nativeAd != null && nativeAd.isVideoAd()) {
                View view = nativeAd.getMediaView();

                nativeAd.setVideoListener(new UBiXNativeVideoListener() {
                    @Override
                    public void onVideoStart() {
                        notifyAdVideoStart();
                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoResume() {

                    }

                    @Override
                    public void onVideoProgressUpdate(long progress, long duration) {
                        // Converts to a whole percentage, truncated. For example, progress 15000
                        // of duration 60000 gives 0.25 × 100 = 25.
                        notifyAdVideoPlayProgress((int) (((double) progress / (1.0 * duration)) * 100D));
                    }

                    @Override
                    public void onVideoComplete() {
                        notifyAdVideoEnd();
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        notifyAdVideoVideoPlayFail("" + adError.getErrorCode(), adError.getErrorMessage());
                    }
                });
                return view;
            }
        }
        return null;
    }

    @Override
    public String getIconImageUrl() {
        // Read from the ad rather than from the value stored by bindNativeAd. An express ad has no
        // native object, so it gets an empty string.
        if (nativeAd != null) {
            return nativeAd.getAppIcon();
        } else {
            return "";
        }
    }

    @Override
    public boolean isNativeExpress() {
        return isExpressAd;
    }

    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        // With a null view nothing is registered, so no impression, click or video events are
        // forwarded.
        if (view == null) {
            return;
        }
        if (expressAd != null) {
            // Rendering is started here, with exposure mapped to impression, click to click, and
            // close to dislike. Render success, render failure and expose failure produce no
            // notification.
            expressAd.renderExpressNativeAd(new UBiXNativeExpressInteractionListener() {
                @Override
                public void onAdExposed() {
                    notifyAdImpression();
                }

                @Override
                public void onAdClicked(View view) {
                    notifyAdClicked();
                }

                @Override
                public void onAdClosed() {
                    notifyAdDislikeClick();
                }

                @Override
                public void onAdRenderSucceed(View view) {

                }

                @Override
                public void onAdRenderFailed(AdError adError) {

                }

                @Override
                public void onAdExposeFailed(AdError adError) {

                }
            });

            // Video callbacks are wired only for express video ads, using the same percentage math
            // as the native video listener.
            if (expressAd.isVideoAd()) {
                expressAd.setNativeExpressVideoListener(new UBiXNativeExpressVideoListener() {
                    @Override
                    public void onVideoStart() {
                        notifyAdVideoStart();
                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoResume() {

                    }

                    @Override
                    public void onVideoProgressUpdate(long progress, long duration) {
                        notifyAdVideoPlayProgress((int) (((double) progress / duration) * 100));
                    }

                    @Override
                    public void onVideoComplete() {
                        notifyAdVideoEnd();
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        notifyAdVideoVideoPlayFail("" + adError.getErrorCode(), adError.getErrorMessage());
                    }
                });
            }
        }

        if (nativeAd != null) {
            // Native registration needs a ViewGroup root; a plain View registers nothing. The
            // clickable views come from the AnyThink prepare info, and the third argument is
            // passed as null.
            if (view instanceof ViewGroup) {
                List<View> clickView = nativePrepareInfo.getClickViewList();
                nativeAd.registerViews((ViewGroup) view, clickView, null, new UBiXNativeInteractionListener() {

                    @Override
                    public void onAdExposed() {
                        notifyAdImpression();
                    }

                    @Override
                    public void onAdClicked(View view) {
                        notifyAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        notifyAdDislikeClick();
                    }

                    @Override
                    public void onAdExposeFailed(AdError adError) {
                        notifyAdVideoVideoPlayFail("" + adError.getErrorCode(), adError.getErrorMessage());
                    }
                });
            }
        }

    }

    /**
     * Returning null means no custom container is supplied for this ad.
     */
    @Override
    public ViewGroup getCustomAdContainer() {
        return null;
    }
}
