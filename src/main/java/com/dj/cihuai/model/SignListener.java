package com.dj.cihuai.model;

import com.dj.cihuai.bean.SignInfo;

/**
 * Hears the shelf's sign info load: onLoading when it starts, onSignInfo with the result.
 */
public interface SignListener {

    void onLoading();

    void onSignInfo(SignInfo signInfo);
}
