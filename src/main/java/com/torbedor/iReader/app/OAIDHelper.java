/*
 * Obtains the device OAID through MdidSdkHelper and hands it to an AppIdsUpdater. getDeviceIds
 * first prepares the certificate file, which is either the bundled asset or a newer downloaded
 * copy. It then starts the SDK with this object as listener, and turns known failure codes into a
 * message in PluginRely.oiadErrMsg plus a tracking event. Results reach onSupport, which either
 * delivers the id or retries getDeviceIds a bounded number of times. fetcherCertVersion runs on
 * its own, downloading a newer certificate when the server reports a higher version; the version
 * stored in SPHelper then decides whether getDeviceIds recopies the bundled one.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.oaid.utils.OAIDRom;
import com.torbedor.iReader.app.ui.HwOAIDFix;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.EMUIUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;

import org.json.JSONObject;

public class OAIDHelper implements IIdentifierListener {


    //证书版本号
    private static final int LOCAL_PRESET_CERT_VERSION = 6;
    public static final int HELPER_VERSION_CODE = 20220420;
    public static final String FILE_NAME_CERT = "com.dj.cihuai.cert.pem";
    public static final String TAG = "OAIDHelper";

    public static final String SP_KEY_OAID = "sp_key_miithelper_oaid";
    public static final String SP_KEY_OAID_VERSION = "SP_KEY_OAID_CERT_VERSION";
    /**
     * Upper bound on retries from onSupport. With recount running from 0 to 4 there are up to five
     * extra getDeviceIds calls, so six attempts in all, before an invalid id is passed on anyway.
     */
    private static final int MAX_RECOUNT = 5;

    /**
     * Set once the SDK accepts the certificate. While it is true, later calls, including retries
     * from onSupport, skip reading and copying the certificate.
     */
    private boolean isCertInit = false;
    private boolean isSDKLogOn = false;
    /**
     * Per-instance retry count. It is incremented only in onSupport and never reset in this class.
     */
    private int recount;
    private final AppIdsUpdater appIdsUpdater;
    /**
     * Static guard shared by all callers, so only one certificate-version request runs at a time.
     * It is cleared when the request reports -1, 0 or 5.
     */
    private static boolean isLoading;

    public OAIDHelper(AppIdsUpdater updater) {
        appIdsUpdater = updater;
        int version = MdidSdkHelper.SDK_VERSION_CODE;
    }


    /**
     * Runs the whole lookup: certificate setup until it first succeeds, a global SDK timeout, then
     * an SDK init chosen by ROM type. The outcome reaches oaidCallBack either directly with the
     * init code or, on EMUI 9 to 10.1, through the HwOAIDFix callback.
     */
    public void getDeviceIds(Context cxt) {
        if (!isCertInit) {
            String filePath = getCertFilePath();
            // The bundled asset is copied over the file when the file is missing or the stored
            // version is below the preset 6. A certificate downloaded by fetcherCertVersion with a
            // recorded version of 6 or more is therefore left in place.
            if (!FILE.isExist(filePath) || getOAIDCertVersion() < LOCAL_PRESET_CERT_VERSION) {
                try {
                    InputStream is = APP.getAppContext().getAssets().open(FILE_NAME_CERT);
                    int ret = FILE.copy(is, filePath);
                    // The version is recorded only when FILE.copy returns 0. A failed copy leaves
                    // the old version, so the copy is tried again on the next call.
                    if (ret == 0) {
                        setOAIDCertVersion(LOCAL_PRESET_CERT_VERSION);
                    }
                } catch (IOException e) {
                    LOG.e(e);
                }
            }
            // Only Error is caught here, so a RuntimeException from reading the file or from
            // InitCert leaves getDeviceIds.
            try {
                //读取文件内容
                String cert = FILE.read(filePath);
                isCertInit = MdidSdkHelper.InitCert(cxt, cert);
            } catch (Error th) {
                th.printStackTrace();
            }
            if (!isCertInit) {
                PluginRely.oiadErrMsg = "证书初始化失败";
                // Failure tracking, here and in oaidCallBack, is sent only when the account has a
                // non-empty user name.
                if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                    SensorsDataHelper.trackDeviceInfo("oaid", "fail", PluginRely.oiadErrMsg, IreaderApplication.getApplicationAttachTime(), 0, "否");
                }
            }
        }
        int errCode = 0;
        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error e) {
            e.printStackTrace();
        }
        try {
            // On Huawei or EMUI ROMs the SDK is started only if the HMS advertising id is
            // available. Otherwise errCode stays 0 and oaidCallBack does nothing.
            if (OAIDRom.isHuawei() || OAIDRom.isEmui()) {
                if (AdvertisingIdClient.isAdvertisingIdAvailable(IreaderApplication.getInstance())) {
                    LOG.E("initSdk", "receive emui version ");
                    if (EMUIUtil.isAboveEMUI9AndBelowEMUI10()) {
                        LOG.E("initSdk", "bettwen 9 and 10.1");
                        // On EMUI between 9 and 10.1, init goes through HwOAIDFix, whose callback
                        // feeds onInitSdkCallback. The early return skips the synchronous
                        // oaidCallBack, so the code is handled once.
                        HwOAIDFix.INSTANCE.initSdk(cxt, isSDKLogOn, true, false, false, this, (code) -> {
                            onInitSdkCallback((Integer) code);
                            return null;
                        });
                        return;
                    } else {
                        LOG.E("initSdk", "unbettwen 9 and 10.1");
                    }
                    LOG.E("initSdk", "start ");
                    errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, true, false, false, this);
                    LOG.E("initSdk", "end ");
                }
            } else {
                errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, true, false, false, this);
            }
        } catch (Throwable th) {
            PluginRely.oiadErrMsg = "oaid初始化异常";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceInfo("oaid", "fail", PluginRely.oiadErrMsg, IreaderApplication.getApplicationAttachTime(), 0, "否");
            }
            CrashHandler.throwCustomCrash(th);
        }
        oaidCallBack(errCode);
    }

    /**
     * Adapter for the Kotlin callback from HwOAIDFix; it returns null in place of a Unit value.
     */
    private Unit onInitSdkCallback(Integer errCode) {
        LOG.E("initSdk", "callBack start");
        oaidCallBack(errCode);
        return null;
    }


    /**
     * Turns each of the five listed init codes into an error message and a tracking event. It then
     * calls onSupport with a newly constructed IdSupplierImpl, so the deliver-or-retry logic runs
     * on failure too. Any other code, including 0, does nothing here.
     */
    private void oaidCallBack(int errCode) {
        IdSupplierImpl idSupplier = new IdSupplierImpl();
        if (errCode == 1008616) {
            PluginRely.oiadErrMsg = "证书未初始化或证书无效";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceInfo("oaid", "fail", PluginRely.oiadErrMsg, IreaderApplication.getApplicationAttachTime(), 0, "否");
            }
            onSupport(idSupplier);
        } else if (errCode == 1008615) {
            PluginRely.oiadErrMsg = "sdk调用出错";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceInfo("oaid", "fail", PluginRely.oiadErrMsg, IreaderApplication.getApplicationAttachTime(), 0, "否");
            }
            onSupport(idSupplier);
        } else if (errCode == 1008613) {
            PluginRely.oiadErrMsg = "加载配置文件出错";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceInfo("oaid", "fail", PluginRely.oiadErrMsg, IreaderApplication.getApplicationAttachTime(), 0, "否");
            }
            onSupport(idSupplier);
        } else if (errCode == 1008612) {
            PluginRely.oiadErrMsg = "不支持的设备";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceInfo("oaid", "fail", PluginRely.oiadErrMsg, IreaderApplication.getApplicationAttachTime(), 0, "否");
            }
            onSupport(idSupplier);
        } else if (errCode == 1008611) {
            PluginRely.oiadErrMsg = "不支持的设备厂商";
            if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                SensorsDataHelper.trackDeviceInfo("oaid", "fail", PluginRely.oiadErrMsg, IreaderApplication.getApplicationAttachTime(), 0, "否");
            }
            onSupport(idSupplier);
        }
    }

    /**
     * Rejects null, empty, "0" and the two all-zero forms, with and without dashes. Any other
     * string counts as valid, with no format check.
     */
    public static boolean isOAIDValid(String oaid) {
        if (!TextUtils.isEmpty(oaid) && !oaid.equals("0")) {
            return !oaid.equals("00000000-0000-0000-0000-000000000000") && !oaid.equals("00000000000000000000000000000000");
        }
        return false;
    }

    /**
     * Receiver for the final id. onIdsValid is called at most once per onSupport call, and may
     * receive an invalid id after retries run out or below API 29.
     */
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }


    /**
     * Delivers the id when it is valid, when the device is below API 29, or once MAX_RECOUNT
     * retries are used. Otherwise it increments recount and restarts getDeviceIds with the
     * application context. Example on API 29 with invalid ids: recount goes from 0 to 5 over five
     * retries, and the sixth result is delivered. A null supplier or a null updater ends the call,
     * and any throwable is swallowed.
     */
    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }
        if (appIdsUpdater == null) {
            return;
        }
        try {
            boolean isSupport = idSupplier.isSupported();
            boolean isLimited = idSupplier.isLimited();
            String oaid = idSupplier.getOAID();
            if (isOAIDValid(oaid) || Build.VERSION.SDK_INT < 29 || recount >= MAX_RECOUNT) {
                appIdsUpdater.onIdsValid(oaid);
            } else {
                recount++;
                getDeviceIds(APP.getAppContext());
            }
        } catch (Throwable th) {
        }
    }


    /**
     * Returns the certificate text currently on disk, or an empty string if reading throws
     * anything.
     */
    public static String loadPemFromOAIDFile() {
        try {
            return FILE.read(getCertFilePath());
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Asks the server for the latest certificate version. If that version is higher than the
     * stored one, it downloads the certificate over the local file.
     */
    public static void fetcherCertVersion() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_OAID_CERT_VERSION), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object object, Object... objTag) {
                // The what values -1 and 0 only release the guard. Value 5 carries the response
                // text, parsed as JSON with a code and a body holding v and url.
                switch (what) {
                    case -1:
                    case 0: {
                        isLoading = false;
                    }
                    break;
                    case 5: {
                        try {
                            JSONObject json = new JSONObject((String) object);
                            int code = json.optInt("code");
                            if (code == 0) {
                                JSONObject body = json.optJSONObject("body");
                                if (body != null) {
                                    int version = body.optInt("v");
                                    int curVersion = getOAIDCertVersion();
                                    // A missing v reads as 0 through optInt, which never exceeds a
                                    // stored version, so no download starts.
                                    if (curVersion < version) {
                                        String url = body.optString("url");
                                        Download download = new Download();
                                        // The download writes straight to the path getDeviceIds
                                        // reads, replacing the bundled copy.
                                        download.init(url, getCertFilePath(), 0, false, false);
                                        download.addDownloadListener(new Download.DownloadListener() {
                                            @Override
                                            public void onRecv(DOWNLOAD_INFO downloadInfo) {

                                            }

                                            @Override
                                            public void onError(String errorMsg) {

                                            }

                                            @Override
                                            public void onFinish() {
                                                // The new version is stored only after the download
                                                // finishes. An error or cancel leaves the old
                                                // version, so a later check retries.
                                                setOAIDCertVersion(version);
                                            }

                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onPause() {

                                            }
                                        });
                                        download.start();
                                    }
                                }
                            }
                        } catch (Exception ignore) {
                        }
                        // Reached after success or after any parse exception, so the guard is
                        // released in both cases. The download itself goes on independently.
                        isLoading = false;
                    }
                    break;
                }
            }
        }, null);
    }

    private static void setOAIDCertVersion(int version) {
        SPHelper.getInstance().setInt(SP_KEY_OAID_VERSION, version);
    }

    /**
     * Defaults to 0 when nothing is stored, which makes getDeviceIds copy the bundled certificate.
     */
    private static int getOAIDCertVersion() {
        return SPHelper.getInstance().getInt(SP_KEY_OAID_VERSION, 0);
    }

    /**
     * getDeviceIds and the downloader both use this path, so the bundled and downloaded
     * certificates overwrite each other.
     */
    private static String getCertFilePath() {
        return PATH.getMarketDir() + FILE_NAME_CERT;
    }

}
