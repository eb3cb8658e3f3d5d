/*
 * Callback of a JsonHttpRequest. On any error it receives onFail; otherwise onSuccess runs,
 * passing the result through unchanged by default, and then onComplete.
 */
package com.torbedor.iReader.idea;

/**
 * JsonHttpRequest 的结果回调。onSuccess 可以加工结果后返回，返回值交给 onComplete。
 */
public abstract class JsonRequestCallback<T> {

    public IdeaResult onSuccess(IdeaResult<T> result) {
        return result;
    }

    public abstract void onFail(int statusCode, String errorMessage);

    public abstract void onComplete(IdeaResult<T> result);
}
