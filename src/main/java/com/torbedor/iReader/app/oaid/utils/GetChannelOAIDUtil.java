/*
 * Collects a device advertising identifier (OAID) from whichever vendor-specific source a device
 * offers. Methods returning a String read it synchronously, by reflection, a content provider or a
 * vendor SDK, and return an empty string on failure. Methods taking an IGetter hand a source
 * label, an intent, the getter and a lambda to OAIDService.bind; the lambda turns the bound
 * IBinder into the id. One shared instance holds the Context used by every method except
 * getHonorOAID and getHuaweiOAID.
 */
package com.torbedor.iReader.app.oaid.utils;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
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
import com.hihonor.ads.identifier.AdvertisingIdClient;
import com.samsung.android.deviceidservice.IDeviceIdService;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;
import com.zui.deviceidservice.IDeviceidInterface;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 获取各厂商渠道的OAID
 */
public class GetChannelOAIDUtil {
	/**
	 * Readable source labels; each bind method passes one to OAIDService.bind.
	 */
	public static final String TAG = "GetChannelOAIDUtil-";
	public static final String TYPE_SOURCE_MEIZU = "魅族";
	public static final String TYPE_SOURCE_HUAWEI = "华为";
	public static final String TYPE_SOURCE_VIVO = "vivo";
	public static final String TYPE_SOURCE_XIAOMI = "小米";
	public static final String TYPE_SOURCE_SAMSUNG = "三星";
	public static final String TYPE_SOURCE_GMS = "谷歌框架";
	public static final String TYPE_SOURCE_CHOOSEA = "酷赛";
	public static final String TYPE_SOURCE_NUBIA = "Nubia";
	public static final String OAID_SOURCE_OPPO = "OPPO";
	public static final String TYPE_SOURCE_COOLPAD = "酷派";
	public static final String OAID_SOURCE_LENOVO = "联想";
	public static final String TYPE_SOURCE_FREEME = "卓易";
	public static final String TYPE_SOURCE_HONOR = "荣耀";
	public static final String TYPE_SOURCE_ASUS = "华硕";


	private final Context context;
	private static GetChannelOAIDUtil INSTANCE;

	private GetChannelOAIDUtil(Context context) {
		this.context = context;
	}

	/**
	 * Created on the first call with that call's context. Later calls return the same instance and
	 * ignore their argument, so the first context is kept in the static field.
	 */
	public static GetChannelOAIDUtil getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new GetChannelOAIDUtil(context);
		}
		return INSTANCE;
	}

	/**
	 * 获取华硕手机 的厂商渠道OAID
	 */
	public void getASUSOAID(IGetter getter) {
		if (context == null || getter == null) {
			return;
		}
		Intent intent = new Intent("com.asus.msa.action.ACCESS_DID");
		ComponentName componentName = new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
		intent.setComponent(componentName);
		// The lambda returns empty when the binder cannot be wrapped as the expected interface.
		OAIDService.bind(context, TYPE_SOURCE_ASUS, intent, getter, (service) -> {
			IDidAidlInterface iDidAidlInterface = IDidAidlInterface.Stub.asInterface(service);
			if (iDidAidlInterface != null) {
				return iDidAidlInterface.getOAID();
			}
			return "";
		});
	}

	/**
	 * 获取酷赛手机 的渠道OAID
	 */
	public String getChooseaOAID() {
		if (context == null) {
			return "";
		}
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager == null) {
			return "";
		}
		try {
			// getDeclaredMethod finds obtainOaid only when the device's KeyguardManager class
			// declares it; otherwise it throws and the method returns empty.
			Method method = keyguardManager.getClass().getDeclaredMethod("obtainOaid");
			Object object = method.invoke(keyguardManager);
			String oaid = "";
			if (object != null) {
				// Any non-null result is turned into its string form.
				oaid = (String) object.toString();
			}
			return oaid;
		} catch (Throwable th) {
			LOG.I(TAG, "获取酷赛手机 OAID获取异常: " + th.getMessage());
		}
		return "";
	}

	/**
	 * 获取酷派手机 的渠道OAID
	 */
	public void getCoolpadOAID(IGetter getter) {
		if (context == null || getter == null) {
			return;
		}
		Intent intent = new Intent();
		ComponentName cn = new ComponentName("com.coolpad.deviceidsupport",
				  "com.coolpad.deviceidsupport.DeviceIdService");
		intent.setComponent(cn);
		OAIDService.bind(context, TYPE_SOURCE_COOLPAD, intent, getter, (service) -> {
			// Reads the id through getManagerOAID, which passes this app's package name.
			return getManagerOAID(service);
		});
	}

	/**
	 * 获取卓易手机 的渠道OAID
	 */
	public void getFreemeOAID(IGetter getter) {
		if (context == null || getter == null) {
			return;
		}
		Intent intent = new Intent("android.service.action.msa");
		String serviceName = "com.android.creator";
		// The service is matched by action and package rather than by class name, so the system
		// picks the matching service in that package.
		intent.setPackage(serviceName);
		OAIDService.bind(context, TYPE_SOURCE_FREEME, intent, getter, (service) -> {
			IdsSupplier iDeviceIdService = IdsSupplier.Stub.asInterface(service);
			if (iDeviceIdService != null) {
				return iDeviceIdService.getOAID();
			}
			return "";
		});
	}

	/**
	 * 获取谷歌框架手机 的渠道OAID
	 */
	public void getGMSOAID(IGetter getter) {
		if (context == null || getter == null) {
			return;
		}
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		OAIDService.bind(context, TYPE_SOURCE_GMS, intent, getter, (service) -> {
			IAdvertisingIdService iAdvertisingIdService = IAdvertisingIdService.Stub.asInterface(service);
			if (iAdvertisingIdService != null) {
				return iAdvertisingIdService.getId();
			}
			return "";
		});
	}

	/**
	 * 获取荣耀手机 的渠道OAID
	 */
	public String getHonorOAID() {
		try {
			// Uses the application instance rather than the stored context; returns empty when the
			// SDK reports no id or throws.
			if (AdvertisingIdClient.isAdvertisingIdAvailable(IreaderApplication.getInstance())) {
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(IreaderApplication.getInstance());
				String oaid = "";
				if (info != null) {
					oaid =  info.id;
				}
				LOG.I("OAID_"+TAG, "getHonorOAID："+TYPE_SOURCE_HONOR+" 获取成功 id : " + oaid);
				return oaid;
			}
		} catch (Throwable th) {
			LOG.I("OAID_"+TAG, "getHonorOAID："+TYPE_SOURCE_HONOR+" OAID获取异常: " + th.getMessage());
		}
		return "";
	}

	/**
	 * 获取华为手机 的渠道OAID
	 */
	public String getHuaweiOAID() {
		try {
			// Qualified in full because the imported AdvertisingIdClient has the same simple name.
			if (com.huawei.hms.ads.identifier.AdvertisingIdClient.isAdvertisingIdAvailable(IreaderApplication.getInstance())) {
				com.huawei.hms.ads.identifier.AdvertisingIdClient.Info info = com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(IreaderApplication.getInstance());
				if (info != null) {
					return info.getId();
				} else {
					return "";
				}
			}
		} catch (Throwable th) {
			LOG.I(TAG, "Huawei OAID获取异常: " + th.getMessage());
		}
		return "";
	}

	/**
	 * 获取联想手机 的渠道OAID
	 */
	public void getLenovoOAID(IGetter getter) {
		if (context == null || getter == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName("com.zui.deviceidservice", "com.zui.deviceidservice.DeviceidService");
		OAIDService.bind(context, OAID_SOURCE_LENOVO, intent, getter, (service) -> {
			IDeviceidInterface deviceidInterface = IDeviceidInterface.Stub.asInterface(service);
			if (deviceidInterface != null) {
				return deviceidInterface.getOAID();
			}
			return "";
		});
	}

	/**
	 * 获取魅族手机 的渠道OAID
	 */
	public String getMeizuOAID() {
		if (context == null) {
			return "";
		}
		String auth = "com.meizu.flyme.openidsdk";
		Uri uri = Uri.parse("content://" + auth + "/");
		Cursor cursor = null;
		try {
			// Queries the provider at the fixed authority with selection argument oaid and reads
			// the value column of the first row. An empty cursor or a missing column throws inside
			// the try and yields empty.
			cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
			if (null != cursor) {
				cursor.moveToFirst();
				String value = cursor.getString(cursor.getColumnIndex("value"));
				return value;
			}
		} catch (Throwable th) {
			LOG.I(TAG, "Meizu OAID获取异常: " + th.getMessage());
		}
		return "";
	}

	/**
	 * 获取努比亚手机 的渠道OAID
	 */
	public String getNubiaOAID() {
		try {
			if (context == null) {
				return "";
			}
			Uri uri = Uri.parse("content://cn.nubia.identity/identity");
			ContentProviderClient contentProvider = context.getContentResolver().acquireContentProviderClient(uri);
			if (contentProvider == null) {
				return "";
			}
			// The provider method getOAID returns a Bundle whose code is 0 on success and whose id
			// holds the identifier; a null Bundle throws and is caught.
			Bundle bundle = contentProvider.call("getOAID", null, null);
			int version = Build.VERSION.SDK_INT;
			// ContentProviderClient has close() from API 24; older releases use release().
			if (version >= 24) {
				contentProvider.close();
			} else {
				contentProvider.release();
			}
			int code = bundle.getInt("code", -1);
			if (code == 0) {
				return bundle.getString("id");
			}
		} catch (Throwable th) {
			LOG.I(TAG, "Nubia OAID获取异常: " + th.getMessage());
		}
		return "";
	}

	/**
	 * 获取OPPO手机 的渠道OAID
	 */
	public void getOppoOAID(IGetter getter) {
		if (context == null || getter == null) {
			return;
		}
		Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
		ComponentName componentName = new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService");
		intent.setComponent(componentName);
		OAIDService.bind(context, OAID_SOURCE_OPPO, intent, getter, (service) -> {
			// getOppoOuidSafely turns any failure, such as a missing package, a digest error or a
			// remote error, into an empty string.
			return getOppoOuidSafely(service);
		});
	}

	private String getOppoOuidSafely(IBinder service) throws RemoteException {
		try {
			String str = realGetOUID(service);
			return str;
		} catch (Throwable th) {
			LOG.I(TAG, "Oppo OAID获取异常: " + th.getMessage());
		}
		return "";
	}

	/**
	 * 获取三星手机 的渠道OAID
	 */
	public void getSamsungOAID(IGetter getter) {
		if (context == null || getter == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
		OAIDService.bind(context, TYPE_SOURCE_SAMSUNG, intent, getter, (service) -> {
			IDeviceIdService iDeviceIdService = IDeviceIdService.Stub.asInterface(service);
			if (iDeviceIdService != null) {
				return iDeviceIdService.getOAID();
			}
			return "";
		});
	}

	/**
	 * 获取VIVO手机 的渠道OAID
	 */
	public String getVivoOAID() {
		if (context == null) {
			return "";
		}
		String auth = "com.vivo.vms.IdProvider";
		Uri uri = Uri.parse("content://" + auth + "/IdentifierId/OAID");
		try {
			// Same pattern as the other provider read: first row, value column, and empty on any
			// throwable.
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				String value = cursor.getString(cursor.getColumnIndex("value"));
				return value;
			}
		} catch (Throwable th) {
			LOG.I(TAG, "Vivo OAID获取异常: " + th.getMessage());
		}
		return "";
	}

	/**
	 * 获取小米手机 的渠道OAID
	 */
	public String getXiaomiOAID() {
		if (context == null) {
			return "";
		}
		try {
			// The class is loaded by name at runtime, so a device without it throws
			// ClassNotFoundException and the method returns empty.
			Class<?> clazz = Class.forName("com.android.id.impl.IdProviderImpl");
			Object obj = clazz.newInstance();
			Method method = clazz.getMethod("getOAID", Context.class);
			return (String) method.invoke(obj, context);
		} catch (Throwable th) {
			LOG.I(TAG, "Xiaomi OAID获取异常: " + th.getMessage());
		}
		return "";
	}


	/**
	 * Asks the service for the OUID value of this package and signature hash; gives empty when the
	 * binder is not that interface.
	 */
	private String getSerId(IBinder service, String pkgName, String sign) {
		String str = "";
		IOpenID mOpenidImpl = IOpenID.Stub.asInterface(service);
		if (mOpenidImpl != null) {
			str = mOpenidImpl.getSerID(pkgName, sign, "OUID");
		}
		return str;
	}

	/**
	 * Builds the identity the service expects: this package name plus the lower-case hex SHA1 of
	 * its first signing certificate.
	 */
	private String realGetOUID(IBinder service) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
		if (context == null) {
			return "";
		}
		String pkgName = context.getPackageName();
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
		Signature signature = packageInfo.signatures[0];
		byte[] signatureArray = signature.toByteArray();
		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		byte[] digestSign = messageDigest.digest(signatureArray);
		StringBuilder sign = new StringBuilder();
		for (byte by : digestSign) {
			// OR-ing with 256 forces three hex digits, so the last two keep a leading zero: byte
			// 0x0A gives 10a then 0a, and byte 0xFF gives 1ff then ff.
			String str = Integer.toHexString(256 | (by & 0xff));
			sign.append(str.substring(1, 3));
		}
		return getSerId(service, pkgName, sign.toString());
	}

	/**
	 * Passes this app's package name to the service; returns empty when the binder does not
	 * implement IDeviceIdManager.
	 */
	private String getManagerOAID(IBinder service) throws RemoteException {
		IDeviceIdManager mOpenidImpl = IDeviceIdManager.Stub.asInterface(service);
		if (mOpenidImpl != null) {
			return mOpenidImpl.getOAID(context.getPackageName());
		}
		return "";
	}
}
