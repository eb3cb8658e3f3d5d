/*
 * Turns SparseArray event bundles into calls on a full-screen video ad interaction listener. apply
 * casts its argument and passes it to k, which reads the int event code and calls the one callback
 * that code selects. The result is null in every case.
 */
package com.bytedance.sdk.openadsdk.yt.k.k.k;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dj.cihuai.bridge.ValueSetHelper;

import java.util.function.Function;

public class k implements Function {

    private final TTFullScreenVideoAd.FullScreenVideoAdInteractionListener p;
    private ValueSet k;

    public k(TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener) {
        this.p = listener;

        this.k = ValueSetHelper.DEFAULT_VALUE_SET;
    }

    @Override
    public Object apply(Object o) {
        // The cast is unchecked, and any argument that is not a SparseArray fails here with
        // ClassCastException.
        return k((SparseArray)o);
    }

    // Forwards the event id stored under -99999987 to the matching listener callback
    public Object k(SparseArray<Object> obj) {
        // Without a listener the bundle is not read at all.
        if (p == null) {
            return null;
        }
        int category = ValueSetHelper.from(obj).toValueSet().intValue(-99999987);

        // For example, a bundle holding 131103 reaches onAdClose, while a code such as 131106
        // matches no case and is dropped without error.
        switch (category) {
            case 131101:
                p.onAdShow();
                break;
            case 131102:
                p.onAdVideoBarClick();
                break;
            case 131103:
                p.onAdClose();
                break;
            case 131104:
                p.onVideoComplete();
                break;
            case 131105:
                p.onSkippedVideo();
                break;
        }
        return null;
    }

}
