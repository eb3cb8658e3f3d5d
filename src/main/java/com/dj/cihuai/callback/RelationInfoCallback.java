package com.dj.cihuai.callback;

/**
 * Result of a request that gives two related parts (e.g. recommended books and other info).
 */
public interface RelationInfoCallback<A, B> {

    void onSuccess(A first, B second);

    void onFail(int code, String msg);
}
