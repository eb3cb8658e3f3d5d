// Stand-in for the trace SDK's MQTT trace; reports are only recorded locally.
package com.torbedor.sls.tech;

import com.torbedor.sls.Sls;

public class MqttTechTrack {
    private static boolean reportEnable;

    private String status;
    private String msg;
    private String localMsg;
    private String url;
    private String cause;

    public void setReportEnable(boolean enable) {
        reportEnable = enable;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setLocalMsg(String localMsg) {
        this.localMsg = localMsg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void reportMqttEvent(boolean immediately) {
        if (!reportEnable) {
            return;
        }
        Sls.INSTANCE.record("mqtt " + status + " " + url + " " + msg + " " + localMsg + " " + cause);
    }
}
