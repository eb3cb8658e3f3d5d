/*
 * Runs on the UI thread after a bind succeeds: it records a successful result for the fetcher's
 * platform, then runs the binder's success runnable if set and passes the returned user id and
 * nick to its reply callback if set, with null as the first argument.
 */
package com.torbedor.iReader.read.util;

class AuthBinder$UserInfoFetcher$ReplyRunnable implements Runnable {
    final String val$userId;
    final String val$nick;
    final AuthBinder$UserInfoFetcher this$0;

    public AuthBinder$UserInfoFetcher$ReplyRunnable(AuthBinder$UserInfoFetcher this$0, String userId, String nick
    ) {
        this.this$0 = this$0;
        this.val$userId = userId;
        this.val$nick = nick;
    }




    @Override
    public void run() {
        this.this$0.binder.trackBindResult(this.this$0.val$authorPlatform, true, 0, "", false);
        if (this.this$0.binder.successCallback != null) {
            this.this$0.binder.successCallback.run();
        }
        if (this.this$0.binder.callback != null) {
            this.this$0.binder.callback.onReply(null, this.val$userId, this.val$nick);
        }
    }
}
