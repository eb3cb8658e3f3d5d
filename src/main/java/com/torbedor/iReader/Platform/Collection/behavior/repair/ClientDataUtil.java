/*
 * Gathers device, app and account details for behavior collection and turns parameter maps into
 * signed or URL-encoded strings. buildClientDataMap is the main caller: it runs the version,
 * screen, device id, carrier and SIM helpers against BEvent's app context and packs their results
 * with build fields into one string map. Several lookups catch exceptions, log them and return a
 * fallback such as "", -1 or "2" instead of throwing. Device id and SIM serial stay "" until
 * PrivacyDialogs reports that the user agreed. generateSessionId writes its result into
 * SPHelperTemp, and isNetTypeAllowed reads the mutable CollectionConfig.allowedNetworkTypes on
 * every call.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.collection.ArrayMap;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.dj.cihuai.R;
import com.dj.cihuai.collection.DataTopics;
import com.dj.cihuai.permission.PermissionUtils;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * @desc 终端信息辅助类
 */
public final class ClientDataUtil {

	/**
	 * Carrier codes; getCarrierType returns these values as strings ("0", "1", "3", or "2" when
	 * unknown), not as ints.
	 */
	public static final int CARRIER_CHINA_MOBILE = 0;
	public static final int CARRIER_CHINA_UNICOM = 1;
	public static final int CARRIER_UNKNOWN = 2;
	public static final int CARRIER_CHINA_TELECOM = 3;

	/**
	 * Throws so the class cannot be instantiated, even through reflection; every member is static.
	 */
	private ClientDataUtil() {
		throw new AssertionError();
	}

	/**
	 * Reads versionName from this app's PackageInfo and returns "" when the context is null or the
	 * lookup throws.
	 */
	public static String getVersionName(Context context) {
		try {
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				return pi.versionName;
			}
		} catch (Exception e) {
			LOG.e("Could not get versionName:" , e);
		}
		return "";
	}

	/**
	 * Returns true at once when the setting is ALLOW_ALL_NETWORK ("-1"). Otherwise the setting is
	 * read as a comma-separated list, and Device.getNetType() is compared as a string against each
	 * entry. With the setting "1,3", net type 3 gives true and net type 2 gives false. Entries are
	 * not trimmed, so "1, 3" would not match 3.
	 */
	public static boolean isNetTypeAllowed() {
		if (CollectionConfig.allowedNetworkTypes.equals(CollectionConfig.ALLOW_ALL_NETWORK)) {
			return true;
		}
		final String netCode = String.valueOf(Device.getNetType());
		final String[] allowedTypes = CollectionConfig.allowedNetworkTypes.split(",");
		final int count = allowedTypes == null ? 0 : allowedTypes.length;

		if (count == 0) {
			return CollectionConfig.allowedNetworkTypes.equalsIgnoreCase(netCode);
		}

		for (int i = 0; i < count; i++) {
			if (allowedTypes[i].equalsIgnoreCase(netCode)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds a canonical string from the map and returns its MD5. Keys are sorted, empty keys and
	 * null values are skipped, pairs are joined as key=value with &, and the value under
	 * reverseKey is written reversed. For example, {b="2", a="xy"} with reverseKey "a" gives
	 * "a=yx&b=2". Sorting makes the result independent of map order.
	 */
	public static String signParams(Map<String, String> map, String reverseKey) {
		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);
		String value = null;
		StringBuilder builder = new StringBuilder();
		for (String key : keys) {
			if (TextUtils.isEmpty(key))
				continue;
			value = map.get(key);
			if (value == null) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append("&");
			}
			builder.append(key);
			builder.append("=");
			builder.append(key.equals(reverseKey) ? new StringBuffer(value).reverse() : value);
		}
		return MD5.getMD5(builder.toString());
	}

	/**
	 * Returns the URL-encoded UTDevice id, or "" when the user has not agreed to the privacy
	 * dialog or the lookup throws.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		if (PrivacyDialogs.isUserAgreedPrivacy()) {
			try {
				deviceId = Util.urlEncode(UTDevice.getUtdid(context));
			} catch (Exception e) {
				LOG.e("Could not get device id");
			}
		}

		return deviceId;
	}

	/**
	 * Reports resolution as the longer side x the shorter side, so orientation does not change it:
	 * a 1080 by 2340 display gives "2340x1080".
	 */
	public static String getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		try {
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metric);
			DisplayMetrics rawMetrics = new DisplayMetrics();
			// getRealMetrics is called by reflection and can include areas such as system bars
			// that getMetrics leaves out. If the call fails, the getMetrics values read above are
			// used instead.
			Class c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, rawMetrics);
			return String.format(Locale.US, "%dx%d", Math.max(rawMetrics.widthPixels, rawMetrics.heightPixels),
					Math.min(rawMetrics.widthPixels, rawMetrics.heightPixels));
		} catch (Exception e) {
			// fall back to the metrics read before the reflective call
		}
		return String.format(Locale.US, "%dx%d", Math.max(metric.widthPixels, metric.heightPixels),
				Math.min(metric.widthPixels, metric.heightPixels));
	}

	/**
	 * Returns "" unless privacy was agreed, READ_PHONE_STATE is granted and CUSTOMER_ID is not
	 * found in the no_collect_iccid string resource. TelephonyManager may hand back null here;
	 * buildClientDataMap turns that into "".
	 */
	public static String getSimSerialNumber2(Context context) {
		String simSerialNumber = "";
		try {
			if (!PrivacyDialogs.isUserAgreedPrivacy()) {
				return "";
			}

			if (!PermissionUtils.isPermissionGranted("android.permission.READ_PHONE_STATE")) {
				return "";
			}

			// This is a substring test, so the read is skipped whenever the customer id appears
			// anywhere in the resource text.
			if (!APP.getString(R.string.no_collect_iccid).contains(Device.CUSTOMER_ID)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					simSerialNumber = telephonyManager.getSimSerialNumber();

				}
			}
		} catch (Exception e) {
			LOG.e("Could not get Sim netCode:" , e);
		}
		return simSerialNumber;
	}

	/**
	 * Only a SIM in the READY state is inspected. The listed operator codes map to "0", "1" or
	 * "3", matching the CARRIER_ constants, and any other non-empty operator code is returned as
	 * is. A missing SIM, an empty code or an exception gives "2", CARRIER_UNKNOWN.
	 */
	public static String getCarrierType(Context context) {
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager != null && telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				String simOperator = telManager.getSimOperator();
				if (simOperator.length() > 0) {
					if (simOperator.equals("46000") || simOperator.equals("46002") || simOperator.equals("46007")) {
						return "0";
					} else if (simOperator.equals("46001")) {
						return "1";
					} else if (simOperator.equals("46003") || simOperator.equals("46005") || simOperator.equals("46011")) {
						return "3";
					}
					return simOperator;
				}
			}
		} catch (Exception e) {
			LOG.e("Could not get Sim netCode:" , e);
		}
		return "2";
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Joins entries as key=value pairs separated by & in the map's iteration order, skipping empty
	 * keys and null values. Only values are URL-encoded, using the single-argument
	 * URLEncoder.encode, which uses the platform default charset. The trailing & is cut off, so
	 * {q="a b"} gives "q=a+b", and an empty result stays "".
	 */
	public static String buildQueryString(Map<String, String> params) {
		StringBuilder builder = new StringBuilder(10);
		builder.setLength(0);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry == null) {
				continue;
			}
			String key = entry.getKey();
			String value = entry.getValue();
			if ((!TextUtils.isEmpty(key)) && value != null) {
				builder.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
			}
		}
		String result = builder.toString();
		return result.length() < 1 ? "" : result.substring(0, result.length() - 1);
	}

	/**
	 * Returns the app's versionCode boxed as an Integer, or -1 when the context is null or the
	 * lookup fails.
	 */
	public static Integer getVersionCode(Context context) {
		try {
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				return pi.versionCode;
			}
		} catch (Exception e) {
			LOG.e("Could not get versionCode:" , e);
		}
		return -1;
	}

	/**
	 * Formats the time as yyyyMMdd and parses it to an int, so later days compare greater; -1
	 * means the current time. Eight digits always fit in an int.
	 */
	public static int getDateInt(long time) {
		Date date = time == -1 ? new Date() : new Date(time);
		CharSequence charSequence = DateFormat.format("yyyyMMdd", date);
		return Integer.parseInt(charSequence.toString());
	}

	/**
	 * Builds yyMMddHHmmss from the current calendar plus six random digits, 0 to 999999 after abs
	 * and modulo. It then prefixes the account user name and an underscore and returns the MD5 of
	 * the result.
	 */
	@SuppressLint("DefaultLocale")
	public static String generateSessionId(Context context) {
		String sessionID = "";
		try {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			int seconds = c.get(Calendar.SECOND);
			int random = new Random(System.currentTimeMillis()).nextInt();
			random = Math.abs(random);
			random = random % 1000000;
			sessionID = String.format("%02d%02d%02d%02d%02d%02d%06d", year % 100, month, day, hour, minute, seconds, random);
			sessionID = MD5.getMD5(Account.getInstance().getUserName() + "_" + sessionID);
			LOG.d("sessionId::" + sessionID);
		} catch (Exception e) {
			sessionID = "unknown";
			LOG.e("generateSession::" + e);
		} finally {
			SPHelperTemp.getInstance().setString(CollectionConfig.KEY_SESSION_ID, sessionID);
		}
		return sessionID;
	}

	/**
	 * Returns the MD5 of the app update version, customer id, version code and user id, joined
	 * without separators. The user id falls back to the stored "UserName" preference when the
	 * account has none, and any exception gives "".
	 */
	public static String getClientDataSign(Context context) {
		try {
			String appUpdateVersion = Device.APP_UPDATE_VERSION;
			String customer = Device.CUSTOMER_ID;
			int versionCode = ClientDataUtil.getVersionCode(context);
			String userId = Account.getInstance().getUserName();
			if (TextUtils.isEmpty(userId)) {
				userId = SPHelper.getInstance().getString("UserName", "");
			}
			return MD5.getMD5(appUpdateVersion + customer + versionCode + userId);
		} catch (Exception e) {
			LOG.e("Could not get clientdata sign");
		}
		return "";
	}

	/**
	 * Returns the label PackageManager shows for this app, or "" when the package is not found.
	 */
	public static String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			return (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e("Could not get app name");
		}
		return "";
	}

	/**
	 * Gathers every client field through BEvent's app context and returns them all as strings. The
	 * keys are fixed, and some values, such as rgt and app_platform, are constants. The
	 * privacy-gated fields device_id and sim_num are empty until the user agrees.
	 */
	public static ArrayMap<String, String> buildClientDataMap() {
		String packageName = ClientDataUtil.getPackageName(BEvent.getAppContext());
		int versionCode = ClientDataUtil.getVersionCode(BEvent.getAppContext());
		String versionName = ClientDataUtil.getVersionName(BEvent.getAppContext());
		String screenResolution = ClientDataUtil.getScreenResolution(BEvent.getAppContext());
		// Sets the IMEI_KEY flag in SPHelperTemp before the device id is read.
		SPHelperTemp.getInstance().setBoolean(CollectionConfig.IMEI_KEY, true);
		String deviceId = ClientDataUtil.getDeviceId(BEvent.getAppContext());
		String phoneApn = ClientDataUtil.getCarrierType(BEvent.getAppContext());
		String simNumber = ClientDataUtil.getSimSerialNumber2(BEvent.getAppContext());
		int netaAndApnType = DeviceInfor.getNetAndApnType(BEvent.getAppContext());

		ArrayMap<String, String> clientDataMap = new ArrayMap<>();
		clientDataMap.put("type", CollectionConfig.KEY_CLIENT_DATA);
		clientDataMap.put("package_name", packageName);
		clientDataMap.put("app_version", Device.APP_UPDATE_VERSION);
		clientDataMap.put("device_id", deviceId);
		clientDataMap.put("user_id", Account.getInstance().getUserName());
		clientDataMap.put("rgt", "7");
		clientDataMap.put("channel_id", Device.CUSTOMER_ID);
		clientDataMap.put("channel_id2", "");
		clientDataMap.put("channel_inner", "");
		clientDataMap.put("os_version", Build.VERSION.RELEASE);
		clientDataMap.put("app_platform", "501656");
		clientDataMap.put("resolution", screenResolution);
		clientDataMap.put("network", "" + netaAndApnType);
		clientDataMap.put("version_code", "" + versionCode);
		clientDataMap.put("version_name", versionName);
		clientDataMap.put("device_manufacturer", Build.MANUFACTURER);
		clientDataMap.put("device_brand", Build.BRAND);
		clientDataMap.put("device_model", Build.MODEL);
		clientDataMap.put("phone_apn", phoneApn);
		// getSimSerialNumber2 can pass on a null from TelephonyManager, so null is turned into ""
		// here.
		clientDataMap.put("sim_num", simNumber == null ? "" : simNumber);
		clientDataMap.put("phone_num", "");
		clientDataMap.put("topic", DataTopics.CLIENT_DATA_TOPIC);
		return clientDataMap;
	}

}
