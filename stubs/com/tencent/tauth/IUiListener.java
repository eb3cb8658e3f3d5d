// Stand-in for the QQ connect SDK's result listener (QQ is not installed here).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError error);
    void onCancel();
}
