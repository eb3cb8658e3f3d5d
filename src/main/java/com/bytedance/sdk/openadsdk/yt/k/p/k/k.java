/*
 * Sends full-screen video ad events to one Function handler as two-entry SparseArray bundles. Each
 * method builds a fresh bundle with its own event code under -99999987 and Void.class under
 * -99999985, calls the handler and ignores its return value. When the handler is the listener
 * adapter in the other package, k, p, q, ak and i arrive as show, bar click, close, video complete
 * and skip.
 */
package com.bytedance.sdk.openadsdk.yt.k.p.k;

import android.util.SparseArray;

import com.dj.cihuai.bridge.FunctionDefaults;

import java.util.function.Function;

public class k {

    private final Function<SparseArray<Object>, Object> k_4;

    public k(Function<SparseArray<Object>, Object> handler) {
        // Substituting the default handler lets every event method call k_4 without a null check.
        this.k_4 = handler == null ? FunctionDefaults.DEFAULT_HANDLER : handler;
    }

    public void ak() {
        // Capacity 2 fits the two entries put below, and a new array per call means events share
        // no state.
        SparseArray<Object> obj = new SparseArray<>(2);
        obj.put(-99999987, 131104);
        obj.put(-99999985, Void.class);

        k_4.apply(obj);
    }

    public void i() {
        SparseArray<Object> obj = new SparseArray<>(2);
        obj.put(-99999987, 131105);
        obj.put(-99999985, Void.class);

        k_4.apply(obj);
    }

    public void k() {
        SparseArray<Object> obj = new SparseArray<>(2);
        obj.put(-99999987, 131101);
        obj.put(-99999985, Void.class);

        k_4.apply(obj);
    }

    public void p() {
        SparseArray<Object> obj = new SparseArray<>(2);
        obj.put(-99999987, 131102);
        obj.put(-99999985, Void.class);

        k_4.apply(obj);
    }

    public void q() {
        SparseArray<Object> obj = new SparseArray<>(2);
        obj.put(-99999987, 131103);
        obj.put(-99999985, Void.class);

        k_4.apply(obj);
    }

}
