/*
 * Fetches the device's advertising identifier (OAID) from whichever vendor mechanism the phone
 * offers, with one public method per source, and each method gives "" instead of throwing when its
 * source is missing or fails. The methods that take an IGetter work asynchronously. Each builds an
 * explicit Intent and passes OAIDService.bind a source label plus a lambda that turns the bound
 * IBinder into the ID through the vendor's AIDL stub. The other methods answer synchronously
 * through a content provider, reflection on a system class, or the HMS client library. Every
 * source except the HMS one uses the single Context held by the lazily created singleton.
 */
package com.torbedor.app.identity.oaid.utils;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.ads.identifier.provider.IAdvertisingIdService;

import com.android.creator.IdsSupplier;
import com.asus.msa.SupplementaryDID.IDidAidlInterface;
import com.coolpad.deviceidsupport.IDeviceIdManager;
import com.heytap.openid.IOpenID;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.samsung.android.deviceidservice.IDeviceIdService;
import com.torbedor.app.identity.IdentityInitHelper;
import com.torbedor.iReader.tools.LOG;
import com.zui.deviceidservice.IDeviceidInterface;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GetChannelOAIDUtil {
    private final Context context;
    /**
     * Created on the first getInstance call and kept for the life of the process, so the Context
     * given then is the only one ever used.
     */
    private static GetChannelOAIDUtil INSTANCE;
    /**
     * Source labels passed to OAIDService.bind so each binding can be told apart; they are plain
     * text, not package names.
     */
    public final static String TYPE_SOURCE_HUAWEI = "华为";
    public final static String TYPE_SOURCE_GMS = "谷歌框架";
    public final static String TYPE_SOURCE_CHOOSEA = "酷赛";
    public final static String TYPE_SOURCE_COOLPAD = "酷派";
    public final static String TYPE_SOURCE_ASUS = "华硕";
    public final static String TYPE_SOURCE_FREEME = "卓易";
    public final static String OAID_SOURCE_LENOVO = "联想";
    public final static String TYPE_SOURCE_SAMSUNG = "三星";
    public final static String OAID_SOURCE_OPPO = "OPPO";
    public final static String TYPE_SOURCE_MEIZU = "魅族";
    public final static String TYPE_SOURCE_VIVO = "vivo";
    public final static String TYPE_SOURCE_XIAOMI = "小米";
    public final static String TYPE_SOURCE_NUBIA = "Nubia";

    public final static String TAG = "Identity-GetChannelOAIDUtil-";

    /**
     * Lazily creates the singleton. Later calls return the same instance and ignore their context
     * argument.
     */
    public static GetChannelOAIDUtil getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GetChannelOAIDUtil(context);
        }
        return INSTANCE;
    }

    private GetChannelOAIDUtil(Context context) {
        this.context = context;
    }

    public void getGMSOAID(IGetter iGetter) {
        // A null context or callback makes each binding method return without ever calling the
        // callback, so callers must not wait on iGetter in that case.
        if (context == null || iGetter == null) return;
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // The lambda receives the bound service's binder; a null stub gives "" instead of an
        // exception.
        OAIDService.bind(context, TYPE_SOURCE_GMS, intent, iGetter, res -> {
            IAdvertisingIdService authIface = IAdvertisingIdService.Stub.asInterface(res);
            if (authIface != null) return authIface.getId();
            return "";
        });
    }

    public String getHuaweiOAID() {
        try {
            // Checks availability before fetching, so a device without the service returns ""
            // without calling getAdvertisingIdInfo; any exception thrown is logged and also gives
            // "".
            if (com.huawei.hms.ads.identifier.AdvertisingIdClient.isAdvertisingIdAvailable(IdentityInitHelper.getApplication())) {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(IdentityInitHelper.getApplication());
                return info != null ? info.getId() : "";
            }

        } catch (Exception e) {
            LOG.I(TAG, "Huawei OAID获取异常: " + e.getMessage());
        }
        return "";
    }

    public String getChooseaOAID() {
        if (context == null) return "";
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km == null) return "";

        try {
            // obtainOaid is not part of the public KeyguardManager API, so it is looked up
            // reflectively; where it is absent, getDeclaredMethod throws and the catch returns "".
            Method method = km.getClass().getDeclaredMethod("obtainOaid");
            Object oaid = method.invoke(km);
            return oaid != null ? oaid.toString() : "";
        } catch (Exception e) {
            LOG.I(TAG, "获取酷赛手机 OAID获取异常: " + e.getMessage());
        }

        return "";
    }

    public void getCoolpadOAID(IGetter iGetter) {
        if (context == null || iGetter == null) return;
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.coolpad.deviceidsupport",
                "com.coolpad.deviceidsupport.DeviceIdService");
        intent.setComponent(componentName);

        // The service is addressed by an explicit component, so only that package can answer;
        // readCoolpadOaid then asks it for the ID tied to this app's package.
        OAIDService.bind(context, TYPE_SOURCE_COOLPAD, intent, iGetter, res -> readCoolpadOaid(res));
    }

    private String readCoolpadOaid(IBinder iBinder) throws RemoteException {
        IDeviceIdManager mobileDevices = IDeviceIdManager.Stub.asInterface(iBinder);
        if (mobileDevices != null) {
            return mobileDevices.getOAID(context.getPackageName());
        }
        return "";
    }

    public void getASUSOAID(IGetter iGetter) {
        if (context == null || iGetter == null) return;
        Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
        ComponentName componentName = new ComponentName("com.asus.msa.SupplementaryDID",
                "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
        intent.setComponent(componentName);
        OAIDService.bind(context, TYPE_SOURCE_ASUS, intent, iGetter, res -> {
            IDidAidlInterface idis = IDidAidlInterface.Stub.asInterface(res);
            return idis != null ? idis.getOAID() : "";
        });

    }


    public void getFreemeOAID(IGetter iGetter) {
        if (context == null || iGetter == null) return;
        Intent intent = new Intent("android.service.action.msa");
        intent.setPackage("com.android.creator");

        OAIDService.bind(context, TYPE_SOURCE_FREEME, intent, iGetter, res -> {
            IdsSupplier supplier = IdsSupplier.Stub.asInterface(res);

            return supplier != null ? supplier.getOAID() : "";
        });
    }


    public void getLenovoOAID(IGetter iGetter) {
        if (context == null || iGetter == null) return;
        Intent intent = new Intent();
        intent.setClassName("com.zui.deviceidservice","com.zui.deviceidservice.DeviceidService");

        // 绑定服务
        OAIDService.bind(context, OAID_SOURCE_LENOVO, intent, iGetter, res -> {
            IDeviceidInterface idi = IDeviceidInterface.Stub.asInterface(res);
            return idi != null ? idi.getOAID() : "";
        });
    }


    public void getSamsungOAID(IGetter iGetter) {
        if (context == null || iGetter == null) return;
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice","com.samsung.android.deviceidservice.DeviceIdService");

        // 绑定服务
        OAIDService.bind(context, TYPE_SOURCE_SAMSUNG, intent, iGetter, res -> {
            IDeviceIdService idi = IDeviceIdService.Stub.asInterface(res);
            return idi != null ? idi.getOAID() : "";
        });
    }


    public void getOppoOAID(IGetter iGetter) {
        if (context == null || iGetter == null) return;

        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        // 绑定服务
        OAIDService.bind(context, OAID_SOURCE_OPPO, intent, iGetter, this::readOppoOaid);
    }

    private String readOppoOaid(IBinder iBinder) throws RemoteException {
        try {
            return realGetOUID(iBinder);
        } catch (Exception e) {
            LOG.I(TAG, "Oppo OAID获取异常: " + e.getMessage());
        }
        return "";
    }

    /**
     * Builds the credential the service is called with: the package name plus the SHA-1 of the
     * app's first signing certificate as 40 lowercase hex characters.
     */
    private String realGetOUID(IBinder iBinder) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        if (context == null) {
            return "";
        }
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        // Only the first certificate returned by GET_SIGNATURES is hashed.
        byte[] array = packageInfo.signatures[0].toByteArray();
        byte[] digestArray = MessageDigest.getInstance("SHA1").digest(array);
        StringBuilder builder = new StringBuilder();
        for (byte b : digestArray) {
            // OR-ing 0x100 forces three hex digits, so substring(1,3) keeps two with a leading
            // zero. Byte 0x0A becomes 0x10A, then "10a", then "0a"; byte -1 masks to 0xFF, becomes
            // "1ff", then "ff".
            builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
        }
        String sign = builder.toString();
        return getSerId(iBinder, packageName, sign);
    }

    private String getSerId(IBinder iBinder, String pkg, String sign) {
        IOpenID openID = IOpenID.Stub.asInterface(iBinder);
        if (openID != null) {
            // The third argument names the kind of identifier requested from the service.
            return openID.getSerID(pkg, sign, "OUID");
        }
        return "";
    }

    public String getMeizuOAID() {
        if (context == null) return "";
        String value = "";
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        try {
            // The provider is queried with "oaid" as the only selection argument and answers in a
            // column named value; only the first row is read.
            @SuppressLint("Recycle") Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
            if (cursor != null) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            LOG.I(TAG, "Meizu OAID获取异常: " + e.getMessage());
        }
        return value;
    }



    public String getVivoOAID() {
        if (context == null) return "";
        String value = "";
        // The identifier kind is part of the URI path here, so no selection is passed; the first
        // row's value column holds the result.
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        try {
            @SuppressLint("Recycle") Cursor cursor = context.getContentResolver().query(uri, null,
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            LOG.I(TAG, "Vivo OAID获取异常: " + e.getMessage());
        }
        return value;
    }


    public String getXiaomiOAID() {
        if (context == null) return "";
        String oaid = "";
        try {
            // The class is not part of the app, so it is loaded reflectively. Where the system
            // lacks it, Class.forName throws, the exception is logged, and "" is returned.
            Class<?> providerImplClass = Class.forName("com.android.id.impl.IdProviderImpl");
            Object providerInstance = providerImplClass.newInstance();
            Method getOAID = providerImplClass.getMethod("getOAID", Context.class);
            // getOAID takes a Context and returns the ID directly; a result that is not a String
            // fails the cast and ends in the catch.
            oaid = (String) getOAID.invoke(providerInstance, context);
        } catch (Exception e) {
            LOG.I(TAG, "Xiaomi OAID获取异常: " + e.getMessage());
        }
        return oaid;
    }


    public String getNubiaOAID() {
        if (context == null) return "";
        String value = "";
        Uri uri = Uri.parse("content://cn.nubia.identity/identity");
        try {
            // A ContentProviderClient is acquired so the provider's call() method can be invoked
            // by name; null means this device has no such provider.
            ContentProviderClient contentProviderClient = context.getContentResolver().acquireContentProviderClient(uri);
            if (contentProviderClient == null) return "";
            Bundle invoke = contentProviderClient.call("getOAID", null, null);

            // ContentProviderClient.close() exists only from API 24; older levels offer release(),
            // so the client is freed by whichever one the running level has.
            if (Build.VERSION.SDK_INT >= 24) {
                contentProviderClient.close();
            } else {
                contentProviderClient.release();
            }

            // Only code 0 counts as success; a missing code defaults to -1, so the ID is read only
            // when the provider explicitly reports success.
            if (invoke.getInt("code", -1) == 0) {
                value = invoke.getString("id");
            }
        } catch (Exception e) {
            LOG.I(TAG, "Nubia OAID获取异常: " + e.getMessage());
        }
        return value;
    }


}
