/*
 * Performs one SmAntiFraud initialisation under BoxIdManager's loader lock. It skips the work when
 * an id is already loaded or a request is in flight. Otherwise it marks loading, builds the SDK
 * options, registers a BoxIdCallback bound to itself and calls create(). The callerThread and
 * created fields it sets are what BoxIdCallback reads to decide whether a success callback
 * completes loading.
 */
package com.dj.cihuai.boxid;

import static com.dj.cihuai.boxid.BoxIdManager.boxLoaded;
import static com.dj.cihuai.boxid.BoxIdManager.getLoaderLock;
import static com.dj.cihuai.boxid.BoxIdManager.loadingBoxId;
import static com.dj.cihuai.boxid.BoxIdManager.reportBoxIdEvent;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.tools.LOG;

import java.util.HashSet;
import java.util.Set;

class BoxIdLoader implements Runnable {
    final Context context;
    Thread callerThread;
    boolean created;

    BoxIdLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The lock makes the check and set of loadingBoxId one step among loader runs, so two
        // concurrent runs cannot both reach create().
        synchronized (getLoaderLock()) {
            if (boxLoaded) {
                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable cancel: loadBoxSuccess");
                return;
            }
            if (loadingBoxId) {
                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable cancel: isLoadingBoxId");
                return;
            }

            loadingBoxId = true;
            try {
                SmAntiFraud.SmOption smOption = new SmAntiFraud.SmOption();
                smOption.setOrganization("YOUR_ORGANIZATION");
                smOption.setAppId("YOUR_APP_ID");
                smOption.setPublicKey("MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNjA3MDQwMDExWhcNNDIwNjAyMDQwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCfAWMOXXNKeSCEugkLGaf82AN+OkmwHwA/0Jh7/tlWCLzIVrdXoc6pXR38zADkloo69XHA9DuNoZF+NxXiur7gYVQYM27gdo2Yav53vJoSbPNHo5gVisRdRJiewK3VKHJ2vDtR2zhRNaIVeUUfkFETlys//72WFn4MFcmiUtiEoMA9MB+/EDgAmEsfbaKuuo3UN6IOyj0adC2UEhQoc+IalmYWEQcQ1Bg/xkFBs/h37oCy8oiNOecDqT9EYguqby/mtnWOjqsimiD73524PdYVBaLwo7y5VNUmz8frEnKXaiml8cxPrikXcLnkQCCCp7qUZxmgeDtUgKaoEGNsopCtAgMBAAGjUDBOMB0GA1UdDgQWBBTgJcKu9cVeaRfSjjPDcloXPnXNLTAfBgNVHSMEGDAWgBTgJcKu9cVeaRfSjjPDcloXPnXNLTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBQebeBRfut/cUz2MaIJ6Z56gbH/WCFP/hNb3xkwWKjG1ycIrxauQKy0wOK8ROHUOt43dmtWKn+/sTA4HfHSNzJ/XGjB2lJUWgsejUi3Vr3lOinrlDKRKjLhigcrlUpeqGT1LDWWD2uQlMjiHYBHkEoa/r6EK+++iikMMzhxDtCsb8bQ7zCEpEg8qrZpigq7+3DUgZxyWTf03YYATMpdBsEIIAlBFNqpVeTac60VBD0LVMYfpDe2gPTxvYEq+ySUi+J4X0FoYyauj2/KFfaWPczzecrW4+oTEld497g8I9BfPK98dEzu6wB3zgMU6HNIMwXvlALwuZ33sYnTSmMuOcv");
                smOption.usingShortBoxData(true);

                //关闭wifi的信息收集
                Set<String> close = new HashSet<>();
                close.add("bssid");
                close.add("ssid");
                close.add("wifiip");
                smOption.setNotCollect(close);

                // The callback is registered before create() so that a callback fired during
                // create() already reaches this loader.
                SmAntiFraud.registerServerIdCallback(new BoxIdCallback(this));
                // This is recorded before create() because a callback arriving synchronously
                // compares its own thread against this value.
                callerThread = Thread.currentThread();
                reportBoxIdEvent("开始请求数美", "");
                LOG.I("shumei_SMInitManager", "tryLoadBoxId: Runnable: create");
                SmAntiFraud.create(context, smOption);
                // This is set only after create() returns normally; if create() throws, the catch
                // logs the error and created stays false.
                created = true;
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }
}
