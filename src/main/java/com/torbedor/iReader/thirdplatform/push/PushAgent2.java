package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

/**
 * One push platform (vendor channel). MultiPushAgent keeps the current one; a platform that cannot
 * be used on this device hands over to the next one (createNextAgent) through changePushAgent.
 */
public abstract class PushAgent2 {

    public abstract String getAppKey();

    public abstract String getPushName();

    /**
     * Platform id reported to the server.
     */
    public abstract int getPushPF();

    public abstract void onApplicationCreate(Context context);

    public abstract void startPush(Context context);

    public abstract void stopPush(Context context);

    /**
     * Tells the server which token this platform uses for the user.
     */
    public abstract void setCid(Context context, String cid);

    public void onActivityCreated(Context context) {
    }

    public void onPushAgentRegisterSuccess() {
    }

    public void setChannel(Context context, String channel) {
    }

    public void stopProcess(Context context) {
    }

    /**
     * @return the platform to try when this one cannot be used, or null for none
     */
    public PushAgent2 createNextAgent() {
        return null;
    }

    /**
     * Gives up this platform and makes the next one current.
     */
    protected void changePushAgent() {
        PushAgent2 next = createNextAgent();
        if (next != null) {
            MultiPushAgent.getInstance().setPushAgent(next);
        }
    }
}
