/*
 * Routes every push call to one current PushAgent2 delegate held by a process-wide singleton.
 * onApplicationCreate picks and initialises the delegate by process type; setPushAgent later swaps
 * in another platform by stopping the old one, initialising the new one, starting or stopping it
 * per the general push setting, clearing the sent flag and asking PushRegistrar to refresh.
 * Delegates report their id upload through setCidSent, and setCid is skipped while that flag is
 * true. Both entry points do nothing until the network warning has been shown or privacy agreed.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;

/**
 * 多push平台
 */
public class MultiPushAgent extends PushAgent2 {

    public static final String logTag = "push_MultiPushAgent";

    /**
     * Built eagerly in the static block, so getInstance never returns null.
     */
    public static final MultiPushAgent instance;
    static {
        instance = new MultiPushAgent();
    }
    public static MultiPushAgent getInstance() {
        return instance;
    }

    /**
     * Null until onApplicationCreate or setPushAgent passes the privacy check; every delegating
     * method checks for null and then does nothing or returns null or 0.
     */
    private PushAgent2 currentAgent;

    /**
     * Only changed through setCidSent, so only the current delegate can set it.
     */
    private boolean cidSent;

    private MultiPushAgent() {}

    public void setPushAgent(PushAgent2 action) {
        if (action == null) {
            // 设置了空
            return;
        }
        // Proceeds when either the warning was shown or the user agreed; returns only when neither
        // holds.
        if (!PrivacyDialogs.isNetWarnShown() && !PrivacyDialogs.isUserAgreedPrivacy()) {
            LOG.E(logTag,"用户未授权获取网络权限，重启后可用PUSH");
            // 未授权获取网络权限
            return;
        }
        Context context = APP.getAppContext();
        if (currentAgent != null) {
            // Compared by platform name, so passing a new instance of the platform already in use
            // keeps the old instance running.
            if (currentAgent.getPushName().equals(action.getPushName())) {
                // 如果和当前用的是同一个平台，则不更新
                return;
            }
            // The old platform is paused and its process stopped before the new one takes over.
            currentAgent.stopPush(context);
            currentAgent.stopProcess(context);
        }
        currentAgent = action;
        currentAgent.onApplicationCreate(context);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnablePushMessage) {
            currentAgent.startPush(context);
        } else {
            currentAgent.stopPush(context);
        }

        // Cleared after the swap so the next setCid reaches the new delegate, then the registrar
        // is asked to upload again.
        resetCidSent();
        PushRegistrar.getInstance().refreshRegistration();
    }

    public void resetCidSent() {
        setCidSent(currentAgent, false);
    }

    /**
     * Reports from any agent other than the current one are dropped, so a late callback from a
     * replaced agent cannot change the flag.
     */
    public void setCidSent(PushAgent2 push, boolean ret) {
        if (push != currentAgent) {
            // 只处理当前使用的平台
            return;
        }
        this.cidSent = ret;
    }

    @Override
    public String getAppKey() {
        if (currentAgent != null) {
            return currentAgent.getAppKey();
        }
        return null;
    }

    @Override
    public String getPushName() {
        if (currentAgent != null) {
            return currentAgent.getPushName();
        }
        return null;
    }

    @Override
    public int getPushPF() {
        if (currentAgent != null) {
            return currentAgent.getPushPF();
        }
        return 0;
    }

    @Override
    public void onActivityCreated(Context context) {
        if (currentAgent != null) {
            currentAgent.onActivityCreated(context);
        }
    }

    @Override
    public void onApplicationCreate(Context context) {
        if (!PrivacyDialogs.isNetWarnShown() && !PrivacyDialogs.isUserAgreedPrivacy()) {
            LOG.E(logTag,"用户未授权获取网络权限，重启后可用PUSH");
            // 未授权获取网络权限
            return;
        }
        // Replaces the delegate outright: UmPushAgent in the process APP.isUMProcess reports,
        // OppoPushAgent everywhere else.
        if (APP.isUMProcess()) {
            // 友盟进程
            currentAgent = new UmPushAgent();
        } else {
            // 其他进程使用OPPO推送
            currentAgent = new OppoPushAgent();
        }
        currentAgent.onApplicationCreate(context);
    }

    @Override
    public void onPushAgentRegisterSuccess() {
        if (currentAgent != null) {
            LOG.E(logTag, "push注册成功的平台是：" + currentAgent.getPushName());
        }
    }

    @Override
    public void setChannel(Context context, String channel) {
        if (currentAgent != null) {
            currentAgent.setChannel(context, channel);
        }
    }

    @Override
    public void setCid(Context context, String cid) {
        // Once an upload succeeded, further calls are dropped until resetCidSent or a failure
        // report clears the flag.
        if (cidSent) {
            return;
        }
        if (currentAgent != null) {
            currentAgent.setCid(context, cid);
        }
    }

    @Override
    public void startPush(Context context) {
        if (currentAgent != null) {
            currentAgent.startPush(context);
        }
    }

    @Override
    public void stopProcess(Context context) {
        // Runs the base class cleanup first, then the delegate's.
        super.stopProcess(context);
        if (currentAgent != null) {
            currentAgent.stopProcess(context);
        }
    }

    @Override
    public void stopPush(Context context) {
        if (currentAgent != null) {
            currentAgent.stopPush(context);
        }
    }
}
