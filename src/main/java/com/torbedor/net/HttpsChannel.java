/*
 * Concrete form-POST channel that passes its listener to the base constructor.
 */
package com.torbedor.net;

public class HttpsChannel extends AbsHttpsChannel {

    public HttpsChannel(OnHttpsEventListener listener) {
        super(listener);
    }
}
