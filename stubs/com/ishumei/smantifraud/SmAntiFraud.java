// Stand-in for the Shumei anti-fraud SDK: no device profile is built and the server id request fails.
package com.ishumei.smantifraud;

import android.content.Context;

import java.util.Set;

public class SmAntiFraud {
    /** No server could be reached. */
    public static final int ERROR_NO_SERVER = -1;

    private static IServerSmidCallback sCallback;

    public interface IServerSmidCallback {
        void onSuccess(String serverId);

        void onError(int errorCode);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private boolean shortBoxData;
        private Set<String> notCollect;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void usingShortBoxData(boolean shortBoxData) {
            this.shortBoxData = shortBoxData;
        }

        public void setNotCollect(Set<String> notCollect) {
            this.notCollect = notCollect;
        }
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        sCallback = callback;
    }

    public static boolean create(Context context, SmOption option) {
        IServerSmidCallback callback = sCallback;
        if (callback != null) {
            // The error is reported synchronously inside create, so a callback registered after
            // create never hears back; the real SDK answers after a server request.
            callback.onError(ERROR_NO_SERVER);
        }
        return true;
    }

    public static String getDeviceId() {
        return "";
    }
}
