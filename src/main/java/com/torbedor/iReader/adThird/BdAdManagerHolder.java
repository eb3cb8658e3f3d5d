/*
 * Starts the BD ad SDK at most once per process and reports the outcome through the base class.
 * init checks device, platform support, privacy consent and the SDK gate, then queues doInit on a
 * concurrent or background runner with no callback. init2BS runs doInit on the calling thread
 * under the class lock and passes a callback. The isInit flag is shared by both paths, and doInit
 * sets it once the SDK init call returns, without waiting for the listener.
 */
package com.torbedor.iReader.adThird;

import android.Manifest;
import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.dj.cihuai.R;
import com.dj.cihuai.permission.PermissionUtils;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.threadpool.AdTaskRunner;
import com.torbedor.iReader.tools.LOG;

public class BdAdManagerHolder extends AdSdkBase {

	private static final String TAG = "ad_SdkInit_baidu";

	private static final String APP_ID = "YOUR_BAIDU_APP_ID";

	/**
	 * Set true by doInit right after the SDK init call, whether the SDK later reports success or
	 * failure.
	 */
	private static volatile boolean isInit;

	private static boolean isAuthDeviceID;

	/**
	 * 授权百度读取设备权限 READ_PHONE_STATE
	 */
	public static void authBaiduReadDeviceID() {
		if (!isAuthDeviceID() && PermissionUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE) && AdUtil.canInitAdSdk("BD")) {
			MobadsPermissionSettings.setPermissionReadDeviceID(true);
			isAuthDeviceID = true;
		}
	}

	/**
	 * Both guards return silently, with no report and no callback, so a caller waiting on the
	 * callback gets nothing in these cases.
	 */
	private static void doInit(Context context, AdInitCallback callback) {
		if (isInit) {
			return;
		}

		if (!AdUtil.canInitAdSdk("BD")) {
			return;
		}

		BDAdConfig.Builder builder = new BDAdConfig.Builder()
				.setAppsid(APP_ID)
				.setWXAppid("YOUR_WECHAT_APP_ID")
				.setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
					// Failure is reported with code "-1", the same code used for the Android 10
					// Huawei rejection in init.
					@Override
					public void fail() {
						LOG.I(TAG, "fail：" + APP_ID);
						reportInitFail("-1", getAdPlatformString());
						if (callback != null) {
							callback.onInitFailed(getAdPlatformString(), "-1", "百度SDK初始化失败");
						}
					}

					@Override
					public void success() {
						LOG.I(TAG, "success：" + APP_ID);
						reportInitSuc(getAdPlatformString());
						if (callback != null) {
							callback.onInitSuccess(getAdPlatformString());
						}
					}
				});

		// 百度渠道下关闭设备信息相关权限
		if (APP.getString(R.string.baidu_channel).contains(Device.getChannel())) {
			MobadsPermissionSettings.setPermissionReadDeviceID(false);
			MobadsPermissionSettings.setPermissionLocation(false);
			MobadsPermissionSettings.setPermissionAppList(false);
			MobadsPermissionSettings.setPermissionAppUpdate(false);
		}

		builder.putExtraParam("pk_change_rc", "false");

		builder.build(context).init();

		isInit = true;
	}

	/**
	 * Each rejection reports a distinct code: "-1" for the Huawei case, "-1000" for an unsupported
	 * platform, and "0" when consent or the SDK gate is missing.
	 */
	public static void init(Context context) {
		if (AdSdkInitManager.isAndroid10HuaweiDevice()) {
			reportInitFail("-1", getAdPlatformString());
			return;
		}

		if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())) {
			reportInitFail("-1000", getAdPlatformString());
			return;
		}

		// Checked again inside doInit, because the queued task may run after another path has
		// already finished init.
		if (isInit) {
			return;
		}

		if (MineRely.isAllowPrivacyAndAgreement() && AdUtil.canInitAdSdk("BD")) {
			if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString())) {
				AdTaskRunner.execute(new Runnable() {
					@Override
					public void run() {
						doInit(context, null);
					}
				});
			} else {
				AdTaskRunner.executeBackground(new Runnable() {
					@Override
					public void run() {
						doInit(context, null);
					}
				});
			}
		} else {
			reportInitFail("0", getAdPlatformString());
		}
	}

	/**
	 * The class lock stops two init2BS calls from both running doInit.
	 */
	public static void init2BS(final Context context,final AdInitCallback callback) {
		synchronized (BdAdManagerHolder.class) {
			if (isInit) {
				return;
			}

			doInit(context, callback);
		}
	}

	public static boolean isAuthDeviceID() {
		return isAuthDeviceID;
	}

	public static boolean isInit() {
		return isInit;
	}

	public static String getAdPlatformString() {
		return "BD";
	}


	public static String getAppId() {
		return APP_ID;
	}

}
