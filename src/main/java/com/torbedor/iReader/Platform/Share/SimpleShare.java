/*
 * A ShareHandler with empty prepare and finish steps that reports itself as supported in every
 * case, passing context and message to the base class.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;

public class SimpleShare extends ShareHandler {

    public SimpleShare(Context mContext, MessageReq message) {
        super(mContext, message);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
