/*
 * Base for push channels whose SDK hands over a token later. Before the token arrives, startPush
 * and stopPush only record a pending request. onTokenReceived stores the token, replays the
 * pending request and tells MultiPushAgent that the channel registered. It then asks PushRegistrar
 * to send the token again. setCid posts the stored token to the server once registered and writes
 * the outcome back to MultiPushAgent as the sent flag. An empty token hands over to the next
 * channel through changePushAgent.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.tools.LOG;

/**
 * Common part of the channels that get a token from their SDK: start/stop requests made before
 * the token are kept and replayed when it arrives; the token is sent to the server by setCid.
 */
abstract class TokenPushAgent extends PushAgent2 {

    protected String token;
    protected boolean registered;
    private boolean startPending;
    private boolean stopPending;
    private boolean pushOn = true;

    protected TokenPushAgent() {
    }

    protected TokenPushAgent(String token) {
        this.token = token;
        // A non-empty token given here counts as registered at once, so a later onTokenReceived
        // returns without change.
        this.registered = token != null && token.length() > 0;
    }

    /**
     * Called by the subclass when its SDK hands over a token.
     */
    protected void onTokenReceived(Context context, String token) {
        // Only the first token is kept; later deliveries are ignored.
        if (registered) {
            return;
        }
        if (token == null || token.length() == 0) {
            changePushAgent();
            return;
        }
        this.token = token;
        registered = true;
        // If both requests were pending, stop wins and the start is not replayed.
        if (stopPending) {
            stopPush(context);
        } else if (startPending) {
            startPush(context);
        }
        MultiPushAgent.getInstance().onPushAgentRegisterSuccess();
        PushRegistrar.getInstance().refreshRegistration();
    }

    public boolean isPushOn() {
        // pushOn starts true, so a registered channel that never received stopPush reports on.
        return registered && pushOn;
    }

    @Override
    public void startPush(Context context) {
        if (!registered) {
            startPending = true;
            return;
        }
        startPending = false;
        pushOn = true;
    }

    @Override
    public void stopPush(Context context) {
        if (!registered) {
            stopPending = true;
            return;
        }
        stopPending = false;
        pushOn = false;
    }

    @Override
    public void setCid(Context context, String cid) {
        // Without a token the request is dropped, not queued; onTokenReceived later triggers a new
        // send through refreshRegistration.
        if (!registered) {
            return;
        }
        final String tag = "push_" + getPushName();
        PushRegistrar.getInstance().registerPush(getAppKey(), token, getPushName(), new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object data) {
                // The sent flag is stored per agent, passing this channel; a failure stores false.
                MultiPushAgent.getInstance().setCidSent(TokenPushAgent.this, true);
            }

            @Override
            public void onActionFailed(Object data) {
                MultiPushAgent.getInstance().setCidSent(TokenPushAgent.this, false);
                LOG.E(tag, "register token failed: " + data);
            }
        });
    }
}
