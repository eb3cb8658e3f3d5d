/*
 * Launch screen that runs cold-start setup and then hands over to the bookshelf activity. onCreate
 * reads the stored app version to tell first launches from returning ones, picks an ad view or an
 * empty placeholder, and decides which startup stages to wait for. onAttachedToWindow calls
 * preInit, which either shows the privacy dialog or goes on to initAppOnStart. initAppOnStart runs
 * synchronous setup, version migrations and the splash ad request, then starts a background thread
 * that builds the bookshelf intent. Progress lives in two bit masks: stateMask holds the stages
 * this launch must wait for and finishMask the stages completed. Each attempt to leave posts
 * message 15, which proceeds only once finishMask covers stateMask and the screen is not paused.
 */
package com.vellelor.iReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.internal.util.exceptionHandler.ToastExceptionHandler;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.dj.cihuai.R;
import com.dj.cihuai.calendar.CalendarReminderHelper;
import com.dj.cihuai.executor.NamedThread;
import com.dj.cihuai.PendingTaskStore;
import com.dj.cihuai.permission.PermissionUtils;
import com.dj.cihuai.scheduler.TaskScheduler;
import com.hihonor.adsdk.adsconversiontools.HnAdsToolKit;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.app.tech.trace.api.AbsTechTrace;
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.Platform.Collection.behavior.PermissionBehaviorHandler;
import com.torbedor.iReader.Platform.Collection.behavior.CollectionInitializer;
import com.torbedor.iReader.Platform.msg.channel.MsgChannelManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.adThird.AdEntryManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.HwSdkHolder;
import com.torbedor.iReader.adThird.IpFetcher;
import com.torbedor.iReader.adThird.HuaweiTrackHelper;
import com.torbedor.iReader.adThird.UserProfileHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.LauncherTimeTrace;
import com.torbedor.iReader.app.OAIDHelper;
import com.torbedor.iReader.app.OpenBookHelper;
import com.torbedor.iReader.app.OpenTFBookHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.TimingExecutor;
import com.torbedor.iReader.app.ZYStateRecover;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.bookshelf.manager.WidgetSchemeHandler;
import com.torbedor.iReader.bookshelf.manager.BookshelfDefaultsManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cloud3.ui.CloudSyncHelper;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.delivery.OceanEngineHelper;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.ApkDownloadConfig;
import com.torbedor.iReader.guide.GuideManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.service.PluginServiceRouter;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.dialog.SurpriseRedPacketPresenter;
import com.torbedor.iReader.read.util.NightModeTips;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.thirdplatform.push.MultiPushAgent;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.AccountInfoUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.DebuggerUtils;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FontUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NotificationSetUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.WelfareABUtil;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.tools.statusbar.impl.AndroidMHelper;
import com.torbedor.iReader.ui.fetcher.FetchStateHelper;
import com.torbedor.iReader.ui.view.widget.ToastHelper;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.widget.DesktopShortcuts;
import com.torbedor.sls.Sls;
import com.torbedor.widge.widget.WidgetUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the night-change observer so the ad view can replay its night animation, and the
 * screen tracker so analytics gets a fixed screen name. It also redirects resources, theme, class
 * loader and service intents to the application's instances.
 */
@SuppressLint("Activity 继承")
public class WelcomeActivity extends Activity implements GlobalObserver.NightChangeObserver, ScreenAutoTracker{
	/**
	 * Set true in onStop and cleared by resumeSplashIfNeeded; onWindowFocusChanged only re-posts
	 * the leave event while this is false.
	 */
	private boolean stopped = false;
	/**
	 * Ad container, assigned only for returning users not launched via RTA: the proxy's view, or
	 * WelcomeAdEmpty when there is no proxy or its view is not a View. It stays null on first
	 * launches and RTA launches, which is why most users of it null-check.
	 */
	private IAdView mVideoView;
	/**
	 * Event names carried as the obj of message 15. The one that finally gets through is passed to
	 * the bookshelf under key_from_goto_activitybookshelf.
	 */
	public static final String REYUN_BOOK_EVENT = "reyun_book";
	public static final String TOUFANG_BOOK_EVENT = "toufang_book";
	public static final String INIT_EVENT = "init";
	public static final String SPLASH_EVENT = "splash";
	public static final String SPLASH_FAIL_EVENT = "splash_fail";
	public static final String RESUME_EVENT = "resume";
	public static final String LAUNCH_SEARCH_EVENT = "launch_search";
	public static final String START_RESTART_EVENT = "start_restart";
	public static final String BOOK_SHELF_DATA_CHANGED_EVENT = "book_shelf_data_changed";
	public static final String FOCUS_CHANGE_EVENT = "focus_change";
	public static final String ABTEST_FAILED_COLLECT_EVENT = "abtest_failed_when_collect";
	public static final String FINISH_INIT_APP_EVENT = "finish_init_app";
	public static final String PRIVACY_EVENT = "privacy";
	public static final String COLLECT_INFO_OVERTIME_EVENT = "collect_info_overtime";
	public static final String COLLECT_USER_INFO_EVENT = "collect_user_info";
	public static final String DJ_INIT_COLLECT_EVENT = "dj_init_collect_user_info";

	/**
	 * Message shows msg.obj, which must be a String, as a toast.
	 */
	private static final int MSG_TOAST = 2;
	private static final int TIMEOUT_MS = 5000;
	/**
	 * Prerequisites for the collect-user-info screen, kept apart from stateMask and finishMask.
	 * Bit 1 is set in onCreate for a new user without privacy agreement and bit 4 on message 188;
	 * checkNeedCollectUserInfo needs both bits.
	 */
	private int preTaskMask = 0;
	private static final int FLAG_PRE_TASK_A = 1;
	/**
	 * Shares the value 4 with FLAG_INIT_DONE, which works only because it is used solely in
	 * preTaskMask.
	 */
	private static final int PRE_TASK_FLAG_B = 1 << 2;
	/**
	 * Set in onCreate when collection is wanted but not armed as a blocking stage.
	 * onWindowFocusChanged consumes it once to re-post the leave event.
	 */
	private boolean needCollectFlag = false;
	/**
	 * Value 8. It goes into stateMask when the privacy dialog must be shown, and into finishMask
	 * once either dialog is answered or showing it throws.
	 */
	private static final int FLAG_PRIVACY_DONE = 1 << 3;

	/**
	 * Value 16. It goes into stateMask for a new user who has not agreed to privacy. finishMask
	 * gets it on collection launch, timeout (26), denial or a toufang result (187).
	 */
	private static final int FLAG_COLLECT_DONE = 1 << 4;
	/**
	 * Static flag, true between onPause and onResume. Message 15 is dropped while it is set, and
	 * onWindowFocusChanged may clear it early.
	 */
	public static boolean sIsOnPause=false;
	/**
	 * Stages completed so far. isAllInitDone compares it with stateMask, so setting a bit here
	 * that stateMask never had has no effect.
	 */
	private int finishMask = 0;
	/**
	 * Stages this launch must wait for before leaving. Bits are only ever added: INIT always
	 * (unless onCreate finishes early), SPLASH when a splash ad is requested, PRIVACY and COLLECT
	 * when needed.
	 */
	private int stateMask = 0;
	/**
	 * Set true just before each forward. A second forward is reported as an analytics event, and
	 * message 187 uses it to open a designated book directly instead of forwarding.
	 */
	private boolean jumpedToBookShelf;
	/**
	 * Value 4. stateMask gets it at the end of onCreate; the init thread sets it in finishMask
	 * after building the bookshelf intent. initAppOnStart also uses it to skip repeated setup.
	 */
	private static final int FLAG_INIT_DONE = 1 << 2;
	public static final String LOG_TAG = "WelcomeActivity_DJ";
	public static final String NEED_START_BOOK_SHELF_KEY = "needStartBookShelf";
	/**
	 * Stored app version string, empty on first launch. initAppOnStart parses it with
	 * Integer.parseInt, so a stored value must be numeric.
	 */
	private String lastVersion;
	private Activity welcomeInstance;
	/**
	 * Public so other components given this handler can post the message codes handled in
	 * handleMessageInternal.
	 */
	public Handler handler = new WelcomeHandler(this);
	/**
	 * Recomputed in each onCreate from lastVersion and mirrored into APP.isNewUserFirstLaunch.
	 */
	private static boolean isNewUserFirstLaunch = false;
	/**
	 * Returns the value from the most recent onCreate, and false before any onCreate has run.
	 */
	public static boolean isFirstLaunch() {
		return isNewUserFirstLaunch;
	}
	/**
	 * Set when migrating from a stored version below 17140056. It later makes ShelfRecordManager
	 * force books into its record list.
	 */
	private boolean themeMigrated = false;
	/**
	 * Holds the activity weakly, so delayed messages such as 26 (1.5 s) or 189 (2 s) do not keep a
	 * finished activity alive.
	 */
	public static class WelcomeHandler extends Handler {
		private final WeakReference<WelcomeActivity> activityRef;

		public WelcomeHandler(WelcomeActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			// Logs every message code in debuggable builds only.
			if (PluginRely.isDebuggable()) {
				LOG.I(LOG_TAG, "handleMessage:" + message.what);
			}

			WelcomeActivity activity = activityRef.get();

			if (activity == null) {
				// activity already gone: still make sure the bookshelf gets opened
				if (message.what == 15) {
					WelcomeActivity.startBookShelf();
				}
				return;
			}

			// All message handling lives in the activity so it can read and update the masks.
			activity.handleMessageInternal(message);
		}
	}

	/**
	 * Starts as the launch intent. The init thread replaces it with a bookshelf intent that keeps
	 * the launch data, extras and action, and message 15 uses it to leave.
	 */
	private Intent mIntent = null;
	/**
	 * Started in initAppOnStart.
	 */
	private TimingExecutor mTimingExecutor = new TimingExecutor();
	private CountDownLatch readyLatch = new CountDownLatch(1);

	/**
	 * Created only for returning, non-RTA launches; it stays null otherwise, and that null is
	 * passed to AdUtil calls.
	 */
	private AdProxy adProxy;
	/**
	 * classLoaderField caches the reflective lookup of the base context's mClassLoader;
	 * classLoaderFixed makes the lookup happen once even when it finds nothing.
	 */
	private boolean classLoaderFixed = false;
	private Field classLoaderField = null;
	/**
	 * Evaluated once when the class is loaded, not per activity instance.
	 */
	public static boolean isSplashNeeded = GuideManager.isFirstLaunch();

	/**
	 * Needs both extras: fromPush true and action equal to "3" (String.valueOf(3)). For example
	 * fromPush=true with action "2" returns false.
	 */
	private boolean isPushLaunch(){
		Intent intent = getIntent();
		if(intent == null){
			return false;
		}
		boolean fromPush = intent.getBooleanExtra("fromPush", false);
		if(!fromPush){
			return false;
		}


		// The action is read from an extra, not from Intent.getAction().
		String action = intent.getStringExtra("action");
		if(String.valueOf(3).equals(action)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * After a permission result, removes the permission view and runs initAppOnStart 100 ms later.
	 * If init has already finished, that call only posts INIT_EVENT.
	 */
	private PermissionUtils.PermissionCallback adCallback = new PermissionUtils.PermissionCallback() {
		@Override
		public void onResult(boolean isAllow) {
			PermissionUtils.removePermissionView();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initAppOnStart();
				}
			}, 100);
			PermissionBehaviorHandler.onPermissionChecked(isAllow);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window cutout, fullscreen and status-bar mode are applied before super.onCreate, ahead
		// of any content being set.
		setupFullscreen();
		super.onCreate(savedInstanceState);
		LOG.APM_I(LOG.APM_SCREEN_TAG, " onCreate ");
		// If the app is already in the foreground in the main process and this is a push launch,
		// records a push click event and finishes without any startup work.
		if (APP.sIsFontground && IreaderApplication.isMainProcess && isPushLaunch()) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String pushId = bundle.getString("pushId");
				String pushType = bundle.getString("pushType");
				String pushTitle = bundle.getString("pushTitle");
				String pushContent = bundle.getString("pushContent");
				HashMap<String, String> map = new HashMap<>();
				map.put("action", "click");
				map.put("push_type", pushType);
				map.put("push_id", pushId);
				map.put("title", pushTitle);
				map.put("subtitle", pushContent);
				BEvent.pushEvent(map);
			}
			LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because isAppOnForeground and isOpenAppPush");
			finish();
			return;
		}
		// A launcher tap that only brought an existing task to the front finishes here, so the
		// existing stack stays on screen.
		if (needFinishOnCreate()) {
			LOG.APM_E(LOG.APM_SCREEN_TAG, " onCreate do finish because needFinishOnCreate");
			finish();
			return;
		}
		welcomeInstance = WelcomeActivity.this;
		DebuggerUtils.checkDebuggableInNotDebugModel();
		// Start time of this launch, stored on ShowAdActivity.
		ShowAdActivity.launchTimeMillis = System.currentTimeMillis();
		// Registers this as APP's current activity and as APP.welcomeActivity, so the static
		// startBookShelf can finish it.
		setCurrActivity();
		mIntent = getIntent();
		lastVersion = SPHelper.getInstance().getString("iReader_version", "");
		// An empty stored version marks a brand-new install.
		isNewUserFirstLaunch = TextUtils.isEmpty(lastVersion);
		APP.isNewUserFirstLaunch = isNewUserFirstLaunch;

		// A URI with path /readbook and query from=rta sets the static fromRTA flag. That flag
		// suppresses the ad view, splash ad, ad SDK setup and collection arming on this screen.
		Uri data = mIntent == null ? null : mIntent.getData();
		if (data != null) {
			String path = data.getPath();
			if ("/readbook".equals(path) && TextUtils.equals(data.getQueryParameter("from"), "rta")) {
				OpenTFBookHelper.fromRTA = true;
			}
		}
		// Only returning, non-RTA launches load the ad plugin and build an ad view. The
		// WelcomeAdEmpty fallback keeps the later (View) cast and transact calls valid.
		if (!isNewUserFirstLaunch && !OpenTFBookHelper.fromRTA) {
			APP.isInitADSDK = true;
			PluginManager.installAdPlugin("[冷]");
			LOG.D("AdProxy", " 初始化广告sdk.... ");
			adProxy = ProxyFactory.createProxy(AdProxy.class);
			LOG.APM_I(LOG.APM_SCREEN_TAG, " mAdProxy " + (adProxy != null ? adProxy.getModuleId() : "NULL"));
			if (adProxy != null) {
				mVideoView = adProxy.getAdView(WelcomeActivity.this, handler, "SCREEN");
			}
			if (!(mVideoView instanceof View)) {
				mVideoView = new WelcomeAdEmpty(WelcomeActivity.this, handler);
			}
		}
		logDebug("fromRTA:" + OpenTFBookHelper.fromRTA + ", isNewUserFirstLaunch:" + isNewUserFirstLaunch
						 + ", 是否已经展示过："+SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false));
		// Collection is skipped for RTA launches or when it was already shown. A new user without
		// privacy agreement makes COLLECT a blocking stage and sets prerequisite A. A new user who
		// agreed, or a returning user who has not, only sets needCollectFlag.
		if (!OpenTFBookHelper.fromRTA && !SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false)) {
			if (isNewUserFirstLaunch) {
				if (!PrivacyDialogs.isUserAgreedPrivacy()) {
					stateMask |= FLAG_COLLECT_DONE;
					preTaskMask |= FLAG_PRE_TASK_A;
					new CustomCommonTechTrace("dj_init_collect_user_info", "ready to collect", "", String.valueOf(System.currentTimeMillis()-PluginRely.getLaunTime()),
							0, 0).report(false);
				} else {
					needCollectFlag = true;
				}
			} else if (!PrivacyDialogs.isUserAgreedPrivacy()) {
				needCollectFlag = true;
			}
		}
		LOG.APM_I(LOG.APM_SCREEN_TAG, " 容器类型 " + (mVideoView instanceof WelcomeAdEmpty ? " 普通容器 " : " 广告容器 "));
		// Does nothing on first or RTA launches, because mVideoView is still null there.
		hideSoftInput();
		// Only launches with an ad view get a content view set by this method.
		if (!isNewUserFirstLaunch && !OpenTFBookHelper.fromRTA) {
			mVideoView.startNightAnim();
			setContentView((View) mVideoView);
		}
		stopped = false;
		// First launch sets up first-launch defaults and reports the exposure position on a
		// background thread; returning users report synchronously. On a first launch mVideoView is
		// null, so the background report returns at once.
		if (TextUtils.isEmpty(lastVersion)) {
			BookshelfDefaultsManager.initForFirstLaunch();
			BackgroundTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					reportExposePosition();
				}
			});
		} else {
			BookshelfDefaultsManager.initForReturningUser();
			reportExposePosition();
		}
		// Leaving always waits for the init thread at least.
		stateMask |= FLAG_INIT_DONE;
		// Unregistered in onDestroy.
		GlobalObserver.getInstance().registerNightChangeObserver(this);
		DesktopShortcuts.setDefaultShortcuts();
	}

	private void setupFullscreen() {
		DiffShapeScreenUtil.setDisplayCutoutShortEdges(getWindow());
		AndroidMHelper.setFullscreen(this);
		StatusBarUtil.setStatusBarMode(this, true);
	}

	/**
	 * Runs from onAttachedToWindow, after either privacy answer, and on restart. While the privacy
	 * stage is required but unfinished, it shows the dialog (unless one is already showing) and
	 * returns. Otherwise it runs initAppOnStart.
	 */
	private void preInit() {
		LOG.APM_I(LOG.APM_SCREEN_TAG, " preInit ");
		if (PrivacyDialogs.shouldShowPrivacyDialog()) {
			PrivacyDialogs.setDelayAgreePrivacyDialog(false);
			stateMask |= FLAG_PRIVACY_DONE;
		}
		// Required-but-unfinished test: for example stateMask 12 and finishMask 4 gives 12 & 8 ==
		// 8 but 4 & 8 == 0, so the dialog is shown.
		if ((stateMask & FLAG_PRIVACY_DONE) == FLAG_PRIVACY_DONE && (finishMask & FLAG_PRIVACY_DONE) != FLAG_PRIVACY_DONE) {
			if (privacyDialog != null && privacyDialog.isShowing()) {
				LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
				return;
			}
			// On devices whose Build.BRAND matches one specific brand, the keyboard is hidden
			// first and the dialog is shown 300 ms later. The delayed task re-checks that no
			// dialog appeared in the meantime.
			if(Build.BRAND.equalsIgnoreCase("xiaomi")){
				hideSoftInput();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (privacyDialog != null && privacyDialog.isShowing()) {
							LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because dialogCtr is showing ");
							return;
						}
						showPrivacyDialog();
						LOG.APM_E(LOG.APM_SCREEN_TAG, " xiaomi preInit do return because show dialogCtr ");
					}
				}, 300);
			}else{
				if (privacyDialog != null && privacyDialog.isShowing()) {
					LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because dialogCtr is showing ");
					return;
				}
				showPrivacyDialog();
				LOG.APM_E(LOG.APM_SCREEN_TAG, " preInit do return because show dialogCtr ");
			}
			return;
		}

		initAppOnStart();
	}


	/**
	 * Sends two analytics events. app_start carries the start source (push channel/type/id,
	 * scheme-derived source, or the default label) plus notification status. app_screen carries
	 * user_type "0" for first launch and "1" otherwise, and container_type "0" only for
	 * WelcomeAdEmpty, so a null view reports "1".
	 */
	private void reportAppStart(Intent intent,String startStep) {
		try {
			JSONObject jsonObject = new JSONObject();

			if (isPushIntent(intent)) {
				Bundle bundle = intent.getExtras();
				JSONObject dataJson;
				try {
					// A missing or invalid "data" extra gives an empty object, so the optString
					// fallbacks below return empty strings.
					dataJson = new JSONObject(bundle.getString("data"));
				} catch (Exception e) {
					dataJson = new JSONObject();
				}
				String pushChannel = bundle.getString("pushChannel");
				String pushId = bundle.getString("pushId");
				String pushType = bundle.getString("pushType");
				if(TextUtils.isEmpty(pushChannel)){
					pushChannel = dataJson.optString("pushChannel");
				}
				if(TextUtils.isEmpty(pushChannel)){
					pushType = dataJson.optString("pushType");
				}
				jsonObject.put("start_source","push进行启动");
				jsonObject.put("push_channel",pushChannel);
				jsonObject.put("push_type",pushType);
				jsonObject.put("push_id",pushId);
			} else if (isSchemeIntent(intent)){
				WidgetSchemeHandler.putStartSource(jsonObject, intent);

			} else{
				jsonObject.put("start_source","主动启动");
			}
			jsonObject.put("is_notification_status", NotificationSetUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext()));
			MineRely.sensorsTrack("app_start", jsonObject);

			JSONObject jsonObj = new JSONObject();
			String userType =  TextUtils.isEmpty(lastVersion) ? "0" : "1";
			String containerType = mVideoView instanceof WelcomeAdEmpty ? "0" : "1";
			jsonObj.put("user_type", userType);
			jsonObj.put("container_type", containerType);
			jsonObj.put("start_type", "0");
			jsonObj.put("start_step_type", startStep);
			MineRely.sensorsTrack("app_screen", jsonObj);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a label for the start source. A null or plain intent gives the default label and a
	 * push intent the push label. A reader-scheme URI with path /readbook gives the QR label when
	 * launchType is "qr", the launchType itself when it starts with "tf_" (so "tf_ad1" returns
	 * "tf_ad1"), or else the link label. Reader schemes with other paths fall through to the
	 * default label.
	 */
	private String getStartSourceType(Intent intent) {
		if (intent == null) {
			return "主动启动";
		}
		if (isPushIntent(intent)) {
			return "push进行启动";
		} else if (isSchemeIntent(intent)) {
			Uri uri = intent.getData();
			String path = WidgetSchemeHandler.getUriPath(uri);
			if ("/readbook".equals(path)) {
				String launchType = WidgetSchemeHandler.getQueryParam(uri, "launchType");
				if ("qr".equals(launchType)) {
					return "二维码启动";
				}
				if (launchType != null && launchType.startsWith("tf_")) {
					return launchType;
				}
				return "链接启动";
			}
		}
		return "主动启动";
	}

	private void hideSoftInput() {
		if (mVideoView == null)
			return;
		// Uses the ad view's window token; any failure, such as no window yet, is ignored.
		try {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(((View) mVideoView).getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Points at the dialog currently shown, so preInit and its delayed task can avoid showing a
	 * second one.
	 */
	private Dialog privacyDialog;
	/**
	 * Shows the first privacy dialog and stores its answer code under
	 * SP_NEED_UPLOAD_PRIVACY_EVENT. Code 11 goes to onPrivacyAgreed; any other code opens a second
	 * dialog. The second dialog's agree does the same SDK setup as onPrivacyAgreed, and its deny
	 * stores the disagree time. Either way privacy is then marked finished and preInit runs again,
	 * which now proceeds to initAppOnStart even after a denial.
	 */
	private void showPrivacyDialog() {
		try {
			if (PluginRely.isDebuggable()) {
				logDebug("preConfirmAgreementAndPrivacy");
			}
			// A finishing activity has no usable window for a dialog.
			if (isFinishing()) {
				return;
			}
			APP.alertPrivacyDialogTime=System.currentTimeMillis();
			LauncherTimeTrace.getInstance().report("POP_LIMIT");
			privacyDialog = PrivacyDialogs.showPrivacyDialog(WelcomeActivity.this, PrivacyDialogs.privacyCheckedFlag, new IDefaultFooterListener() {
				@Override
				public void onEvent(int i, Object o) {
					SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT,i);
					// 11: user agreed
					if (i == 11) {
						onPrivacyAgreed("同意");
					} else {
						privacyDialog = PrivacyDialogs.showPrivacyDialog(WelcomeActivity.this, true, new IDefaultFooterListener() {
							@Override
							public void onEvent(int i, Object o) {
								if (i == 11) {
									recordPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", "同意");
									PrivacyDialogs.onPrivacyAgreed();
									MultiPushAgent.getInstance().onApplicationCreate(APP.getAppContext());
									CollectionInitializer.init(IreaderApplication.getInstance());
									HwSdkHolder.syncUserInfoSetting(APP.getAppContext());
								} else {
									recordPrivacyClick("不同意隐私协议后弹框", "不同意隐私协议后弹框", "拒绝");
									PrivacyDialogs.saveDisagreeTime();
								}
								finishMask |= FLAG_PRIVACY_DONE;
								checkCollectOvertime(i == 11);
								preInit();
							}
						});

						recordPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", "不同意");
						recordPrivacyExpose("不同意隐私协议后弹框");
					}
				}
			});
			recordPrivacyExpose("新隐私协议弹窗");
		} catch (Exception e) {
			CrashHandler.throwCustomCrash("BADTOKENEXCEPTION_CRASH", e);
			e.printStackTrace();
			if(PluginRely.isDebuggable()){
				logDebug("preConfirmAgreementAndPrivacy:catch");
			}
			SPHelper.getInstance().setInt(CONSTANT.SP_NEED_UPLOAD_PRIVACY_EVENT,11);
			onPrivacyAgreed("同意");
		}
	}

	/**
	 * Stores 1 for agree and 2 for anything else, under a pair of keys chosen by which dialog was
	 * answered; events matching neither dialog write nothing.
	 */
	private void recordPrivacyClick(String event, String desc, String click) {
		if ("新隐私协议弹窗".equals(event)) {
			SPHelper.getInstance().setInt("privacy_dialog_one_click", "同意".equals(click) ? 1 : 2);
			SPHelper.getInstance().setInt("be_privacy_dialog_one_click", "同意".equals(click) ? 1 : 2);
		} else if ("不同意隐私协议后弹框".equals(event)) {
			SPHelper.getInstance().setInt("privacy_dialog_two_click", "同意".equals(click) ? 1 : 2);
			SPHelper.getInstance().setInt("be_privacy_dialog_two_click", "同意".equals(click) ? 1 : 2);
		}
	}

	/**
	 * Marks the given dialog as exposed under two keys; unknown event names write nothing.
	 */
	private void recordPrivacyExpose(String event) {
		if ("新隐私协议弹窗".equals(event)) {
			SPHelper.getInstance().setBoolean("privacy_dialog_one_expose", true);
			SPHelper.getInstance().setBoolean("be_privacy_dialog_one_expose", true);
		} else if ("不同意隐私协议后弹框".equals(event)) {
			SPHelper.getInstance().setBoolean("privacy_dialog_two_expose", true);
			SPHelper.getInstance().setBoolean("be_privacy_dialog_two_expose", true);
		}
	}

	/**
	 * Tells the ad view the start source so it can report where it was exposed; without an ad view
	 * there is nothing to report.
	 */
	private void reportExposePosition() {
		if (mVideoView == null) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("transact_command", "command_report_expose_position");
		params.putString("params_splash_start_type", getStartSourceType(mIntent));
		mVideoView.transact(params, null);
	}

	/**
	 * Enables push, behaviour collection and user-info sync, marks privacy finished, then
	 * re-enters preInit, which now continues to initAppOnStart.
	 */
	private void onPrivacyAgreed(String click) {
		recordPrivacyClick("新隐私协议弹窗", "新隐私协议弹窗", click);
		PrivacyDialogs.onPrivacyAgreed();
		MultiPushAgent.getInstance().onApplicationCreate(APP.getAppContext());
		CollectionInitializer.init(IreaderApplication.getInstance());
		HwSdkHolder.syncUserInfoSetting(APP.getAppContext());
		finishMask |= FLAG_PRIVACY_DONE;
		checkCollectOvertime(true);
		preInit();
	}

	/**
	 * Only acts on collection when COLLECT is a blocking stage. On agree it starts a 1500 ms
	 * timeout (message 26) that marks collection finished if nothing else does first. On deny it
	 * marks collection finished at once. All paths end with a leave attempt.
	 */
	private void checkCollectOvertime(boolean isAgree) {
		if ((stateMask & FLAG_COLLECT_DONE) == FLAG_COLLECT_DONE) {
			AbsTechTrace trace = new CustomCommonTechTrace("dj_init_collect_user_info", "start overtime task after privacy", isAgree ? "agree" : "deny", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()), 0, 0);
			trace.report(false);
			if (isAgree) {
				if (PluginRely.isDebuggable()) {
					logDebug("checkNeedCollectUserInfo 发送用户采集超时开始");
				}
				// 26: collect-user-info timeout
				handler.sendEmptyMessageDelayed(26, 1500);
			} else {
				finishMask |= FLAG_COLLECT_DONE;
				postEvent(PRIVACY_EVENT);
			}
		} else {
			postEvent(PRIVACY_EVENT);
		}
	}

	/**
	 * Main synchronous startup: SDK and account setup, version migrations, splash ad request, then
	 * the background init thread. It can run more than once (from preInit, the permission callback
	 * and restart), so it returns early with INIT_EVENT once the init thread has finished.
	 */
	private void initAppOnStart() {
		ShortPlayUtil.INSTANCE.initDouyinSdk();
		LOG.APM_I(LOG.APM_SCREEN_TAG, " init ");
		OceanEngineHelper.Companion.sendLaunchEvent(APP.getCurrActivity());
		if ((finishMask & FLAG_INIT_DONE) == FLAG_INIT_DONE) {
			postEvent(INIT_EVENT);
			LOG.APM_E(LOG.APM_SCREEN_TAG, " init do return because finish init app");
			return;
		}
		APP.initVolcanoEngine(getApplication());
		PrivacyDialogs.markNetWarnShown();
		PrivacyDialogs.netWarnFlag = true;
		APP.initAPPOnWelcome();
		SurpriseRedPacketPresenter.fetchSurpriseData();
		OAIDHelper.fetcherCertVersion();
		Device.init();

		// On a cold boot the profile SDK starts at most once per day when privacy is agreed,
		// comparing against sp_key_code_start_time. The timestamp is rewritten on every cold boot,
		// even when the SDK is not started.
		if (IreaderApplication.isAppCoolBoot) {
			long codeStartTime = SPHelper.getInstance().getLong("sp_key_code_start_time", 0);
			if (PrivacyDialogs.isUserAgreedPrivacy() && !DATE.isSameDayOfMillis(codeStartTime, Util.getServerTimeOrPhoneTime())) {
				UserProfileHelper.getInstance().initProfileSdk();
			}
			SPHelper.getInstance().setLong("sp_key_code_start_time", Util.getServerTimeOrPhoneTime());
		}

		Account.getInstance().refreshAccountInfo(APP.getAppContext(), null);
		SensorsDataHelper.initSensors(WelcomeActivity.this);
		openToufangBook();
		Sls.INSTANCE.initTechTrace(APP.getAppContext());
		BaseAccountHandler.checkAccountState();
		DeviceInfor.fetchTFReportIMEI();
		DeviceInfor.fetchTFReportOAID();
		AdEntryManager.prefetchAd();

		// Ad source is classified and reported only on cold boots, on a background thread.
		if (IreaderApplication.isAppCoolBoot) {
			reportAdSource(mIntent);
		}
		mTimingExecutor.start();

		loadDjPlugins();

		APP.initOnPermission();
		SensorsDataHelper.login2(Account.getInstance().getUserName());
		ToastExceptionHandler.init();
		BehaviorTracker.startTracking();
		HuaweiTrackHelper.reportTrack();

		if (isNewUserFirstLaunch) {
			AdEntryManager.initForNewUser();
		}

		// Third-party SDKs start only for returning, non-RTA users who agreed to privacy.
		if (!isNewUserFirstLaunch && !OpenTFBookHelper.fromRTA) {
			if (PrivacyDialogs.isUserAgreedPrivacy()) {
				LOG.D("sdk_switch_hycoon", "【sdk开关】冷启动同意隐私协议，准备初始化广告 sdk");
				APP.initDJThirdSDK(IreaderApplication.getInstance());
			} else {
				LOG.APM_I(LOG.APM_SCREEN_TAG, " 用户没有同意隐私协议，不执行三方sdk初始化 ");
			}
		}
		if (PrivacyDialogs.isUserAgreedPrivacy()) {
			HnAdsToolKit.get().init(IreaderApplication.getInstance().getOriginAppContext());
		}


		SensorsDataHelper.trackDeviceProfile();
		SensorsDataHelper.trackAppInstall2();
		IpFetcher.refreshIp();
		// Calendar reminders are requested off the main thread; the default for the setting comes
		// from CalendarReminderHelper.
		BackgroundTaskExecutor.execute(() -> {
			if (PluginRely.getSPBoolean("key_calendar_setting", CalendarReminderHelper.defaultSetting(APP.getAppContext()))) {
				PluginRely.requstAndAddCalendarReminder();
			}
		});
		GoldHelper.getInstance().pullCfgAndSave();
		TaskScheduler.getInstance().scheduleDailyTasks();

		LOG.APM_I(LOG.APM_SCREEN_TAG, " 当前用户是 " + (TextUtils.isEmpty(lastVersion) ? "新用户" : "老用户"));
		// Returning users: upgrade handling and migrations keyed on the stored version, which must
		// parse as an int.
		if (!TextUtils.isEmpty(lastVersion)) {
			int oldVersion = Integer.parseInt(lastVersion);
			// When the stored version differs from APP_UPDATE_VERSION, resets fetch state and some
			// preferences, then reports an upgrade with the stored channel id and version. When it
			// is unchanged, an upgrade is still reported if the stored version name is set and is
			// not "1.0.0".
			if (!lastVersion.equalsIgnoreCase(Device.APP_UPDATE_VERSION)) {
				FetchStateHelper.setFetching(false);
				SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", false);
				PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
				MainTabConfig.repairWelfareEnterTime();
				String redId = SPHelper.getInstance().getString("dj_channel_id", "");
				String redVersion = SPHelper.getInstance().getString("dj_version_name", "");
				reportBetaUpgrade(redId, redVersion);
			} else {
				String redVersion = SPHelper.getInstance().getString("dj_version_name", "");
				if (!TextUtils.isEmpty(redVersion) && !redVersion.equalsIgnoreCase("1.0.0")) {
					String redId = SPHelper.getInstance().getString("dj_channel_id", "");
					reportBetaUpgrade(redId, redVersion);
					PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);
					MainTabConfig.repairWelfareEnterTime();
				}
			}

			// The thresholds below are independent ifs, so every matching step runs in order. For
			// example a stored 17130000 runs the steps for 17134056, 17140056, 17404056, 20055056
			// and 20075056, but neither branch here, because it is neither below nor equal to
			// 17118056.
			if (oldVersion < 17118056) {
				SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
			} else if (oldVersion == 17118056) {
				SPHelper
					.getInstance()
					.setBoolean("bookshelf_show_type_is_recycler",
								SPHelper.getInstance().getBoolean("bookshelf_show_type_is_recycler", false));
			}

			// Passing null to delete removes every reminder row; font display names are also
			// fixed.
			if (oldVersion < 17134056) {
				com.dj.cihuai.database.ReminderTable
					.getTable()
					.delete(null);
				FontUtil.fixLowVersionFontShowName();
			}
			// A user on theme_pager gets that theme reapplied and the read style re-recorded. The
			// font falls back to the system default when the stored font file is missing or its
			// path lacks "com.dj.cihuai".
			if (oldVersion < 17140056) {
				if (ConfigMgr
					.getInstance()
					.getReadConfig().mRead_Theme.themeName.equals("theme_pager")) {
					ConfigMgr
						.getInstance()
						.getReadConfig()
						.changeThemeTo("theme_pager", ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
					ConfigMgr
						.getInstance()
						.getGeneralConfig()
						.changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
				}

				themeMigrated = true;
				PendingTaskStore.clear();
				String userFontPath = FontUtil.getUseFontFilePath();
				if (userFontPath == null || !FILE.isExist(userFontPath) || !userFontPath.contains("com.dj.cihuai")) {
					new ConfigChanger()
						.fontFamilyTo("系统默认", "系统默认", 0);
				}
			}

			if (oldVersion < 17404056) {
				MsgChannelManager.getInstance().setChannel(String.valueOf(8));
			}
			// -1000 is a sentinel for TTSMode never having been saved; only then is the online
			// voice "4114" reset to "##_##_##" with an empty name.
			if (oldVersion < 20055056) {
				SharedPreferences mSP = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
				if (mSP != null && mSP.getInt("TTSMode", -1000) == -1000) {
					String mTTSVoiceL = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
					if (!TextUtils.isEmpty(mTTSVoiceL) && mTTSVoiceL.equals("4114")) {
						ConfigMgr.getInstance().getReadConfig().changeTTSVoiceOnlineTo("##_##_##");
						ConfigMgr.getInstance().getReadConfig().changeTTSVoiceNameOnlineTo("");
					}
				}
			}
			if (oldVersion < 20075056) {
				ConfigMgr.getInstance().getReadConfig().setBookShelfSortMode(3);
			}
		}
		else {
			WelfareABUtil.INSTANCE.setSFirstInstallAndStartUp(true);
			LOG.D("earnToufang", "网赚投放 符合首次安装");
			WelfareABUtil.setSWebFirstInstallAndStartUp(true);
			ConfigMgr.getInstance().getReadConfig().changeThemeTo(BookshelfDefaultsManager.getDefaultThemeName(),
					ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
			ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
			SPHelper.getInstance().setLong("dejian_version_first_start_time", Util.getServerTimeOrPhoneTime());
			SPHelper.getInstance().setBoolean("bookshelf_show_type_is_recycler", false);
			reportBetaUpgrade(null, null);
		}
		PluginRely.setSPBoolean("sp_key_user_has_set_preference", true);

		// True only for returning users.
		SPHelper.getInstance().setBoolean("HAS_STARTED_APP", !TextUtils.isEmpty(lastVersion));
		// The splash request and ad strategy run only where onCreate built an ad view.
		if (!isNewUserFirstLaunch && !OpenTFBookHelper.fromRTA) {
			loadSplashAd("");
			if (adProxy != null) {
				LOG.D("sdk_switch_hycoon", "======= 开屏请求策略 ==========");
				adProxy.loadAdStrategy(Account.getInstance().getUserName(), null);
				AdUtil.sendDelayFetchTactic("cold");
			}
		}
		Util.isMIUI();
		Util.isFlyme();

		ShelfRecordManager.getInstance().initTouristState();
		// After the theme migration, shelf records are forced to include existing books before the
		// download starts.
		if (themeMigrated) {
			ShelfRecordManager.getInstance().forceAddBooksToRecordList();
		}
		ShelfRecordManager.getInstance().startDownload(false);
		DBAdapter.getInstance().fixIsExistInBookShelf();
		DBAdapter.getInstance().patchDeleteRecordByBookId(0);
		// startInitThread creates its thread only once, so repeated initAppOnStart calls do not
		// build a second bookshelf intent.
		APP.hasExcuteWelcomeInit = true;
		startInitThread("");
		AccountInfoUtil.fetcherAccountInfoLight();
	}

	/**
	 * Runs on the init thread; subclasses may replace the downloaded-book check.
	 */
	protected void checkDownloadedBooks() {
		FileDownloadManager.getInstance().checkBookAndDeleteRecord();
	}

	/**
	 * Creates and starts the init thread on first call. The thread builds the bookshelf intent
	 * from the launch intent, marks INIT finished, posts FINISH_INIT_APP_EVENT, and then does
	 * lower-priority housekeeping.
	 */
	private void startInitThread(String startStep) {
		try {
			if (initThread == null) {
				initThread = new NamedThread(new Runnable() {
					@Override
					public void run() {
						AdUtil.initAdRes(adProxy);
						Bundle bd = null;
						Uri data = null;
						String action = null;
						// Reads the launch intent before mIntent is replaced below.
						if (mIntent != null) {
							bd = mIntent.getExtras();
							data = mIntent.getData();
							action = mIntent.getAction();
						}

						mIntent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
						if (data != null) {
							mIntent.setData(data);
						} else if (!TextUtils.isEmpty(action)) {
							switch (action) {
								case "com.torbedor.iReader.dj.push.xiaomi":
									mIntent.setData(Uri.parse("djthreepush://xiaomi"));
									break;
								case "com.torbedor.iReader.dj.push.oppo":
									mIntent.setData(Uri.parse("djthreepush://oppo"));
									break;
								case "com.torbedor.iReader.dj.push.huawei":
									mIntent.setData(Uri.parse("djthreepush://huawei"));
									break;
								case "com.torbedor.iReader.dj.push.vivo":
									mIntent.setData(Uri.parse("djthreepush://vivo"));
									break;
							}
						} else {
							SoftUpdateManager.enableUpdateDialog();
						}
						if (bd != null) {
							mIntent.putExtras(bd);
						}
						if (action != null) {
							mIntent.setAction(action);
						}
						// CLEAR_TOP with SINGLE_TOP reuses an existing bookshelf instance instead
						// of stacking a new one.
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// The leave event is posted before the slower work below, so the welcome
						// screen can close without waiting for it.
						finishMask |= FLAG_INIT_DONE;
						postEvent(FINISH_INIT_APP_EVENT);
						// Cold-boot-only work. isAppCoolBoot is cleared here, so later calls skip
						// it and the cold-launch command is sent at most once per cold boot,
						// except for RTA launches.
						if (IreaderApplication.isAppCoolBoot) {
							reportAppStart(mIntent, startStep);
							IreaderApplication.isAppCoolBoot = false;

							PluginRely.setTimeSelectIndex(0);

							if (!OpenTFBookHelper.fromRTA) {
								CommonProxy commonProxy = ProxyFactory.createProxy(CommonProxy.class);
								if (commonProxy != null) {
									Bundle params = new Bundle();
									params.putString("transact_command", "cmdOnAppColdLaunch");
									params.putBoolean("isAllowNetConnect", PrivacyDialogs.isNetWarnShown());
									commonProxy.transact(params, null);
								}
							}
						}
						// The rest of the thread runs at the lowest priority so it does not
						// compete with the UI.
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
						try {
							Thread.yield();
						} catch (Throwable e) {
						}

						// A pushId extra must be a decimal integer string; it is used as the
						// notification id to cancel.
						if (bd != null && bd.containsKey("pushId")) {
							int pushId = Integer.parseInt(bd.getString("pushId"));
							NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							nm.cancel(pushId);
						}

						APP.initOnThread();
						checkDownloadedBooks();
						ApkDownloadConfig.clearInstallState();
						ApkDownloadConfig.resetDownloadState();
						boolean isTourist = !Account.getInstance().isTourist();
						CloudSyncHelper.syncCloud(isTourist);

						APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
					}
				});
				initThread.start();
			} else if (initThread.getState() == Thread.State.TERMINATED) {
				initThread.start();
			}
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	/**
	 * Static fallback used when the activity is already gone. It does nothing if the bookshelf is
	 * alive; otherwise it starts the bookshelf from the application context and finishes any
	 * registered welcome activity.
	 */
	protected static void startBookShelf() {
		if (ActivityBookShelf.sShelfAlive) {
			return;
		}
		Intent intent = new Intent(APP.getAppContext(), ActivityBookShelf.class);
		APP.getAppContext().startActivity(intent);

		if (APP.welcomeActivity != null) {
			APP.welcomeActivity.finish();
			APP.welcomeActivity = null;
		}
	}

	private Thread initThread;

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return super.bindService(PluginServiceRouter.resolveIntent(this, service), conn, flags);
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Searching skips the splash wait by marking it finished. The search flags go onto mIntent, or
	 * are skipped if it is null, before the leave attempt.
	 */
	public void launchSearch(String keyword, int type) {
		finishMask |= FLAG_SPLASH_DONE;
		if (mIntent != null) {
			mIntent.putExtra(LAUNCH_SEARCH_EVENT, true);
			mIntent.putExtra("jumpSource", type);
			mIntent.putExtra("search_key", keyword);
		}
		postEvent(LAUNCH_SEARCH_EVENT);
	}

	// 15: try to leave the welcome page for the bookshelf
	private void postEvent(String type) {
		Message obtain = Message.obtain();
		obtain.what = 15;
		obtain.obj = type;
		// Removing first and posting at the front keeps at most one pending 15 and runs it before
		// other queued messages. The latest type wins: RESUME then SPLASH posted in quick
		// succession leaves only SPLASH.
		handler.removeMessages(15);
		handler.sendMessageAtFrontOfQueue(obtain);
	}

	private boolean isAllInitDone() {
		// True when every required stage is finished. For example stateMask 6 (INIT 4 | SPLASH 2)
		// and finishMask 4 gives 4 ≠ 6, so it waits; after message 22 adds 2, finishMask is 6 and
		// the leave proceeds.
		return (finishMask & stateMask) == stateMask;
	}

	protected void handleMessageInternal(Message msg) {
		switch (msg.what) {
			case MSG_TOAST:
				ToastHelper.show((String) msg.obj);
				break;
			case 26:
				// collect-user-info timeout
				if (PluginRely.isDebuggable()) {
					logDebug("checkNeedCollectUserInfo 接收到用户采集超时，终止信息采集检测");
				}
				// Ends a collection that never started in time, so it no longer blocks leaving.
				finishMask |= FLAG_COLLECT_DONE;
				postEvent(COLLECT_INFO_OVERTIME_EVENT);
				new CustomCommonTechTrace("dj_init_collect_user_info", "stop collect by overtime", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()),
						0, 0).report(false);
				break;
			// Records prerequisite B, then checks whether the collection screen can open.
			case 188:
				preTaskMask |= PRE_TASK_FLAG_B;
				checkNeedCollectUserInfo();
				break;
			case 15:
				String launchSearch = "";
				if (msg.obj instanceof String) {
					launchSearch = (String) msg.obj;
				}
				// A blocked leave is simply dropped; a later event such as resume, splash or init
				// completion posts it again.
				if (!isAllInitDone()) {
					return;
				}
				if (OpenTFBookHelper.startToufang) {
					return;
				}
				if (sIsOnPause) {
					return;
				}
				// When this is not the task root and the intent carries no data, the screen
				// finishes without opening the bookshelf.
				if (!isTaskRoot() && mIntent != null && mIntent.getData() == null) {
					finish();
					return;
				}
				// Normal path: the prepared bookshelf intent goes to ZYStateRecover.recoverState
				// with no transition animation. Without an intent, a fresh bookshelf intent is
				// started with a slide animation.
				if (mIntent != null) {
					if (jumpedToBookShelf) {
						JSONObject json = new JSONObject();
						try {
							json.put("event", "启动时重复打开ActivityBookShelf");
							json.put("intent", mIntent.toURI());
						} catch (Exception e) {
						}
						MineRely.sensorsTrack("android_event", json);
					}
					jumpedToBookShelf = true;
					mIntent.putExtra("key_from_goto_activitybookshelf", launchSearch);
					ZYStateRecover.recoverState(this, mIntent);

					overridePendingTransition(0, 0);
				} else {
					jumpedToBookShelf = true;
					Intent sIntent = new Intent(this, ActivityBookShelf.class);
					sIntent.putExtra("fromActivityWeb", true);
					sIntent.putExtra("key_from_goto_activitybookshelf", launchSearch);
					startActivity(sIntent);
					Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
				}
				finish();
				break;
			// Marks that a toufang book exists and ends a blocking collection. With a designated
			// book it opens the book directly if the bookshelf was already reached, or else skips
			// the splash and leaves with TOUFANG_WELCOME set.
			case 187:
				WelfareABUtil.INSTANCE.setHasToufangBook(true);
				logDebug("热云返回了投放");
				if ((stateMask & FLAG_COLLECT_DONE) == FLAG_COLLECT_DONE) {
					finishMask |= FLAG_COLLECT_DONE;
					new CustomCommonTechTrace("dj_init_collect_user_info", "stop collect by reyun toufang", "", String.valueOf(System.currentTimeMillis() - PluginRely.getLaunTime()),
							0, 0).report(false);
				}
				if (OpenBookHelper.hasDesignatedBook()) {
					if (jumpedToBookShelf) {
						SensorsDataHelper.unusedTrack(1, 4, "sucess", "", OpenBookHelper.mBookId + "", 1);
						OpenBookHelper.openDesignatedBook();
					} else {
						finishMask |= FLAG_SPLASH_DONE;
						if (mIntent != null)
							mIntent.putExtra("TOUFANG_WELCOME", true);
						postEvent(TOUFANG_BOOK_EVENT);
					}
				} else {
					postEvent(REYUN_BOOK_EVENT);
				}
				break;
			// Splash finished, so its stage no longer blocks.
			case 22:
				finishMask |= FLAG_SPLASH_DONE;
				postEvent(SPLASH_EVENT);
				break;
			case 189:
				loadOhayooSplashAd();
				break;
		}
	}

	@Override
	public Object getSystemService(String name) {
		if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			LayoutInflater layoutInflater = (LayoutInflater) super.getSystemService(name);
			layoutInflater.cloneInContext(this);
			Util.setField(layoutInflater, "mContext", this);
			return layoutInflater;
		}
		return super.getSystemService(name);
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(PluginServiceRouter.resolveIntent(this, service));
	}

	@Override
	public boolean stopService(Intent service) {
		return super.stopService(PluginServiceRouter.resolveIntent(this, service));
	}

	/**
	 * The result is cached in the static privacyClickResult for the life of the process. It is
	 * true for a first launch or when the A/B tactic disables splash, and false otherwise; for
	 * example a returning user with the tactic off caches false.
	 */
	public static boolean isDelayedInitAdSdk() {
		if (privacyClickResult != null) {
			return privacyClickResult;
		}

		if (isFirstLaunch()) {
			LOG.APM_I(LOG.DJ_APM_INIT_SDK, "新用户首次启动不请求开屏");
			privacyClickResult = true;
		} else if (ABTestUtil.isSplashTacticNo()) {
			LOG.APM_I(LOG.DJ_APM_INIT_SDK, "AB实验配置不请求开屏");
			privacyClickResult = true;
		} else {
			LOG.APM_I(LOG.DJ_APM_INIT_SDK, "正常请求开屏初始化SDK");
			privacyClickResult = false;
		}
		return privacyClickResult;
	}

	/**
	 * Null until isDelayedInitAdSdk first runs; kept across activity instances.
	 */
	public static Boolean privacyClickResult;

	/**
	 * Classifies the intent as push, link or other on a background thread and reports it as a cold
	 * start.
	 */
	public void reportAdSource(Intent intent) {
		BackgroundTaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (isPushIntent(intent)) {
					AdEntryManager.reportColdStart("cold", "push");
				} else if (isSchemeIntent(intent)) {
					AdEntryManager.reportColdStart("cold", "link");
				} else {
					AdEntryManager.reportColdStart("cold", "other");
				}
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key, both down and up, is consumed, so it cannot close the screen during
		// startup.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// After starting, broadcasts a copy of the extras with action "startActivity" and whether
		// the intent named a component.
		super.startActivityForResult(intent, requestCode);
		Intent broadIntent = new Intent();
		broadIntent.putExtras(intent);
		broadIntent.putExtra("hasComponent", intent.getComponent() != null);
		broadIntent.setAction("startActivity");
		LOG.D("eye_catch_log", "ActionManager.sendBroadcast(broadIntent);");
		ActionManager.sendBroadcast(broadIntent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		setCurrActivity();
		hideSoftInput();
		resumeSplashIfNeeded();
	}

	/**
	 * Runs only after a stop, and only when no phone-state permission is still missing. Because
	 * onCreate adds FLAG_INIT_DONE unless it finished early, stateMask is usually non-zero and
	 * preInit runs. onRestart runs before onStart, and this call clears stopped, so the onStart
	 * call does nothing.
	 */
	private void resumeSplashIfNeeded() {
		if (stopped) {
			stopped = false;
			String[] per = PermissionUtils.filterNeededPermissions(PermissionUtils.phoneStatePermissions);
			if (per == null || per.length == 0) {
				if (stateMask == 0) {
					postEvent(START_RESTART_EVENT);
				} else {
					preInit();
				}
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCurrActivity();
		// Clearing the pause flag lets the RESUME leave attempt below pass that gate.
		sIsOnPause=false;
		if (mVideoView != null) {
			AdUtil.setLifecycle( mVideoView, "lifecycle_on_resume");
		}
		postEvent(RESUME_EVENT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sIsOnPause=true;
		// Status bar and bottom bar heights are measured once, while MENU_HEAD_HEI is still 0.
		initStatusBarHeights();
		if (mVideoView != null) {
			AdUtil.setLifecycle( mVideoView, "lifecycle_on_pause");
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		NightModeTips.init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The toufang cold-start event below is sent once per process, guarded by the static
		// APP.hasTFLaunch.
		stopped = true;
		if(!APP.hasTFLaunch){
			APP.hasTFLaunch = true;
			SensorsDataHelper.trackEventWithParams("task_toufang_cold_start", -2, "", "", "", null);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On API 21+ the current navigation bar color is recorded as the default.
		if (hasFocus && Build.VERSION.SDK_INT >= 21) {
			int navigationBarColor = getWindow().getNavigationBarColor();
			SystemBarUtil.setDefaultNavigationBarColor(navigationBarColor);

			// If focus returns while the pause flag is still set but the activity is not stopped,
			// all stages are done and collection was wanted, both flags are cleared. The leave is
			// then re-posted after 100 ms without waiting for onResume, at most once per
			// needCollectFlag.
			if (sIsOnPause && !stopped) {
				if (isAllInitDone() && needCollectFlag) {
					sIsOnPause = false;
					needCollectFlag = false;
					if (handler != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								postEvent(FOCUS_CHANGE_EVENT);
							}
						}, 100);
					}
				}
			}
		}
	}
	@Override
	public Context getApplicationContext() {
		return IreaderApplication.getInstance();
	}

	@Override
	public ClassLoader getClassLoader() {
		// Looks up the base context's mClassLoader field once and swaps in the application's
		// loader whenever they differ. It always returns the application's loader, and reflection
		// failures are ignored.
		if (!classLoaderFixed) {
			classLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
			classLoaderFixed = true;
		}
		if (classLoaderField != null) {
			try {
				Object mClassLoader = classLoaderField.get(getBaseContext());
				if (mClassLoader != null && mClassLoader != IreaderApplication.getInstance().getClassLoader()) {
					classLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
				}
			} catch (Throwable thr) {

			}
		}
		return IreaderApplication.getInstance().getClassLoader();
	}

	/**
	 * Last application Resources pushed into this context by getTheme; seeded in
	 * attachBaseContext.
	 */
	public Resources cachedResources = null;

	@Override
	public Resources getResources() {
		// When the activity's resources differ from the application's, the application's are
		// written into both the base context and this activity by reflection, so later lookups use
		// them directly.
		Resources mResources = IreaderApplication.getInstance().getResources();
		if (super.getResources() != mResources) {
			Util.setFieldAllClass(getBaseContext(), "mResources", mResources);
			Util.setFieldAllClass(WelcomeActivity.this, "mResources", mResources);
		}
		if (getClassLoader().getClass() == PluginClassLoader.class) {
			mResources.getClass();
		}
		return mResources;
	}

	@Override
	public Resources.Theme getTheme() {
		// When the application Resources change, both contexts get the new Resources and a null
		// mTheme, so super.getTheme builds a fresh theme from them. Synchronized so the check and
		// swap happen together.
		synchronized (this) {
			Resources mResources = IreaderApplication.getInstance().getResources();
			if (mResources != null && cachedResources != mResources) {
				cachedResources = mResources;
				Util.setFieldAllClass(getBaseContext(), "mResources", mResources);
				Util.setFieldAllClass(getBaseContext(), "mTheme", null);
				Util.setFieldAllClass(WelcomeActivity.this, "mResources", mResources);
				Util.setField(WelcomeActivity.this, "mTheme", null);
			}
			return super.getTheme();
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public boolean needFinishOnCreate() {
		// True for a launcher tap (MAIN plus LAUNCHER) that carries
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT, meaning the task already existed.
		return getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
		&& isLauncherIntent(getIntent());
	}

	private boolean isLauncherIntent(Intent intent) {
		// A null intent or a missing action or categories all yield false.
		String action = intent == null ? "" : intent.getAction();
		Set<String> categories = intent == null ? null : intent.getCategories();
		return !STR.isEmptyNull(action)
		&& action.equals(Intent.ACTION_MAIN)
		&& categories != null && categories.contains(Intent.CATEGORY_LAUNCHER);
	}


	@Override
	public void onNightChanged() {
		// The ad view replays its night animation when the night setting changes.
		if (mVideoView != null) {
			mVideoView.startNightAnim();
		}
	}

	@Override
	public String getScreenUrl() {
		// No screen URL is reported for this screen.
		return null;
	}

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		try {
			JSONObject props = new JSONObject();
			props.put("$screen_name", this.getString(R.string.activity_launcher_page));
			props.put("$title", this.getString(R.string.activity_launcher_page));
			return props;
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		LOG.APM_I(LOG.APM_SCREEN_TAG, " onStart ");
		setCurrActivity();
		// After onRestart, stopped is already false here, so this call only matters if onRestart
		// did not run.
		resumeSplashIfNeeded();
	}


	/**
	 * The four vendor push actions count as push regardless of extras; any other or missing action
	 * falls back to the fromPush extra.
	 */
	private boolean isPushIntent(Intent intent) {
		if (intent == null) {
			return false;
		}

		String pushAction = intent.getAction();
		if (pushAction == null) {
			return intent.getBooleanExtra("fromPush", false);
		}

		switch (pushAction) {
			case "com.torbedor.iReader.dj.push.huawei":
			case "com.torbedor.iReader.dj.push.xiaomi":
			case "com.torbedor.iReader.dj.push.oppo":
			case "com.torbedor.iReader.dj.push.vivo":
				return true;
			default:
				return intent.getBooleanExtra("fromPush", false);
		}
	}

	private void openToufangBook() {
		// RTA launches only: lazily creates the helper and starts it with the launch URI. A
		// started toufang then blocks message 15.
		if (OpenTFBookHelper.fromRTA) {
			if (OpenTFBookHelper.getInstance() == null) {
				OpenTFBookHelper.init();
			}
			if (mIntent != null) {
				OpenTFBookHelper.getInstance().startToufang(mIntent.getData());
			}
		}
	}

	/**
	 * Value 2. It goes into stateMask when a splash ad is requested, and into finishMask on
	 * message 22, load failure, search or a toufang book.
	 */
	private static final int FLAG_SPLASH_DONE = 1 << 1;
	private void logDebug(String msg) {
		LOG.I(LOG_TAG, msg);
	}

	/**
	 * Runs on message 189; removes any further pending 189 so the load happens once.
	 */
	public void loadOhayooSplashAd() {
		LOG.D(LOG_TAG, "[OHAYOO][SDK][INIT] 开始加载ohayoo 开屏广告... ");
		if (handler.hasMessages(189)) {
			handler.removeMessages(189);
		}
		loadSplashAdInternal();

	}

	private void reportSplashStartType() {
		if (mVideoView == null) {
			return;
		}
		// Tells the ad view the start source before the splash decision is made.
		Bundle params = new Bundle();
		params.putString("transact_command", "command_splash_start_type");
		params.putString("params_splash_start_type", getStartSourceType(mIntent));
		mVideoView.transact(params, null);
	}

	/**
	 * Decides whether a splash ad is shown. It needs ads allowed (always false for RTA), a
	 * launcher intent that is not a reader-scheme link or a shortcut that allows it, and no
	 * delayed SDK init. A push launch whose channel id is contained in "124008" disables it. For
	 * example a returning user tapping the launcher icon with ads allowed enables it, so leaving
	 * waits for message 22 or a load failure.
	 */
	private void loadSplashAd(String startStep) {
		LOG.APM_I(LOG.APM_SCREEN_TAG, " loadAd ");
		startStep += "1,";
		reportSplashStartType();
		boolean isLauncherFlag = isLauncherIntent(mIntent);
		Bundle params = new Bundle();
		params.putString("position_id", "SCREEN");
		params.putString("screen_type", "SCREEN_TYPE_COLD");
		boolean isShowAd = AdUtil.isShowAd(adProxy, params);
		if(OpenTFBookHelper.fromRTA){
			isShowAd = false;
		}
		startStep += "2,";
		boolean isFromShortCutTechTrace = WidgetUtil.isCanShowScreenAd(mIntent);
		boolean enableScreen = (isShowAd && (( isLauncherFlag && !isSchemeIntent(mIntent))
				|| isFromShortCutTechTrace
		) && !isDelayedInitAdSdk());

		boolean isVivoFlow = isPushIntent(mIntent) && "124008".contains(PluginRely.getChannelId());
		if (isVivoFlow) {
			enableScreen = false;
		}
		LOG.APM_I(LOG.APM_SCREEN_TAG, "enableSplash:" + enableScreen
				+ ",isLauncherFlag:" + isLauncherFlag
				+ ",isShowAd:" + isShowAd
				+ ",isFromScheme:" + isSchemeIntent(mIntent)
				+ ",!isDelayedInitAdSDK():" + !isDelayedInitAdSdk());
		// Enabling makes SPLASH a blocking stage and schedules the actual load 2 s later through
		// message 189.
		if (enableScreen) {
			stateMask |= WelcomeActivity.FLAG_SPLASH_DONE;
			LOG.D("sdk_switch_hycoon", "======= 开屏请求广告 ==========");
			delaySplashAd();
			startStep += "3,";
			if(isFromShortCutTechTrace){
				WidgetUtil.updateWidgetLoadTime();
			}
		} else {
			// The error code comes from the first failing check in order. For example a
			// reader-scheme link arrives without the launcher category, so it gets "10103" before
			// the scheme check is reached.
			if(mVideoView != null) {
				String errorCode = "";
				if (isVivoFlow) {
					errorCode = "10100";
				} else if(!isShowAd){
					errorCode = "10102";
				} else if(isLauncherFlag && !isSchemeIntent(mIntent) && !isDelayedInitAdSdk()){
				} else if(!isLauncherFlag) {
					errorCode = "10103";
				} else if(isSchemeIntent(mIntent)) {
					errorCode = "10104";
				} else if(isDelayedInitAdSdk()) {
					if(isFirstLaunch()){
						errorCode = "10201";
					} else {
						errorCode = "10202";
					}
				}

				Bundle params2 = new Bundle();
				params2.putString("transact_command", "command_report_enable_splash");
				params2.putString("param_report_enable_splash_error_code", errorCode);
				params2.putString("params_splash_start_type", getStartSourceType(mIntent));
				mVideoView.transact(params2, null);
				LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏异常码： " + errorCode);
				startStep += "4,";
			}
		}

		// Every returning, non-RTA launch with a real ad view also reports code "10000", after any
		// error code above.
		if (!isNewUserFirstLaunch && !OpenTFBookHelper.fromRTA && !(mVideoView instanceof WelcomeAdEmpty)) {
			Bundle params2 = new Bundle();
			params2.putString("transact_command", "command_report_enable_splash");
			params2.putString("param_report_enable_splash_error_code", "10000");
			params2.putString("params_splash_start_type", getStartSourceType(mIntent));
			if(mVideoView != null) {
				mVideoView.transact(params2, null);
			}
			startStep += "5,";
		}
		LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑入口码： " + "10000");
	}

    /**
     * A missing view, disallowed ads or a loadAd that returns false marks the splash finished and
     * posts SPLASH_FAIL_EVENT, so the screen does not wait for an ad that will not come. Real ad
     * views also get code "10200".
     */
    private void loadSplashAdInternal() {
		APP.loadADTime=System.currentTimeMillis();
		Bundle params = new Bundle();
		params.putString("position_id", "SCREEN");
		params.putString("screen_type", "SCREEN_TYPE_COLD");
		boolean isShowAd = AdUtil.isShowAd(adProxy, params);
    	if(mVideoView == null || !isShowAd || !mVideoView.loadAd()) {
			finishMask |= FLAG_SPLASH_DONE;
			postEvent(SPLASH_FAIL_EVENT);
		}
		if(!(mVideoView instanceof WelcomeAdEmpty)) {
			Bundle params2 = new Bundle();
			params2.putString("transact_command", "command_report_enable_splash");
			params2.putString("param_report_enable_splash_error_code", "10200");
			params2.putString("params_splash_start_type", getStartSourceType(mIntent));
			if (mVideoView != null) {
				mVideoView.transact(params2, null);
			}
		}
		LOG.APM_I(LOG.APM_SCREEN_TAG, "开屏逻辑加载码： " + "10000");
	}

    // 189: load the splash ad once the ad sdk had time to initialize
    private void delaySplashAd() {
        if (handler != null) {
            // Removing first keeps a single pending load and restarts the 2 s wait on each call.
            handler.removeMessages(189);
            handler.sendEmptyMessageDelayed(189, 2000);
            LOG.D(LOG_TAG, "[OHAYOO][SDK][INIT] 延时2s加载广告，等待ohayoo sdk广告初始化 ");
        }
    }

	/**
	 * True only for a non-empty URI scheme that WidgetSchemeHandler recognizes; a null intent or
	 * missing data gives false.
	 */
	private boolean isSchemeIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		Uri uri = intent.getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			if (!TextUtils.isEmpty(scheme) && WidgetSchemeHandler.isReaderScheme(scheme)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		LauncherTimeTrace.getInstance().report("WEL_ATTACH_WINDOW");
		long time1=SystemClock.elapsedRealtime();
		// The privacy dialog or init flow starts only once the activity window is attached; the
		// time preInit took is printed.
		preInit();
		long time2=SystemClock.elapsedRealtime();
		System.out.println("PerfLOG attachedToWindow:"+(time2-time1));
	}

	/**
	 * Each of the three web plugins is loaded and its dex preloaded only if it is not already
	 * loaded.
	 */
	private void loadDjPlugins() {
		if (!PluginManager.isLoaded("pluginwebdiff_djbookstore")) {
			PluginManager.loadDiffPlugin("pluginwebdiff_djbookstore");
			PluginManager.preLoadDexFile("pluginwebdiff_djbookstore");
		}
		if (!PluginManager.isLoaded("pluginwebdiff_djcommon")) {
			PluginManager.loadDiffPlugin("pluginwebdiff_djcommon");
			PluginManager.preLoadDexFile("pluginwebdiff_djcommon");
		}
		if (!PluginManager.isLoaded("pluginwebdiff_dj_component_ui")) {
			PluginManager.loadDiffPlugin("pluginwebdiff_dj_component_ui");
			PluginManager.preLoadDexFile("pluginwebdiff_dj_component_ui");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad view, and clears APP's current-activity and welcome references only if
		// they still point at this instance.
		jumpedToBookShelf = false;
		if (mVideoView != null) {
			mVideoView.onDestroy();
		}
		clearCurrActivity();
		if (APP.welcomeActivity == this) {
			APP.welcomeActivity = null;
		}
		GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
		Util.fix_mLastSrvView_leaked(WelcomeActivity.this);

		try {
			Class<?> clazz = Class.forName("android.widget.ToastPresenter");
			clazz.newInstance();
			if (clazz != null) {
				Field field = clazz.getClass().getDeclaredField("mActivity");
				field.setAccessible(true);
				field.set(clazz, null);
				field.get(clazz);
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (InstantiationException e) {
		}
	}

	private void clearCurrActivity() {
		// Another activity may already have registered itself, so only a self-reference is
		// cleared.
		if(APP.getCurrActivity() == this){
			APP.setCurrActivity(null);
		}
	}
	private void setCurrActivity() {
		APP.setCurrActivity(this);
		APP.welcomeActivity = this;
	}

	private void initStatusBarHeights() {
		try {
			if (IMenu.MENU_HEAD_HEI == 0) {
				IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
				IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only when COLLECT is a blocking stage. The collection screen opens when both
	 * prerequisites are set, it has never been shown, and collection is not finished. The pending
	 * timeout (26) is then cancelled and collection marked finished first. TouristStatus 1 (the
	 * default) launches the screen; any other value just posts a leave attempt.
	 */
	private void checkNeedCollectUserInfo() {
		if ((stateMask & FLAG_COLLECT_DONE) != FLAG_COLLECT_DONE) {
			logDebug("checkNeedCollectUserInfo 不支持新用户采集直接返回");
			return;
		}
		boolean waitForPreTask = !((preTaskMask & FLAG_PRE_TASK_A) == FLAG_PRE_TASK_A && (preTaskMask & PRE_TASK_FLAG_B) == PRE_TASK_FLAG_B);
		boolean hasShownCollect = SPHelper.getInstance().getBoolean("sp_key_collect_user_info", false);
		boolean hasFinish = (finishMask & FLAG_COLLECT_DONE) == FLAG_COLLECT_DONE;
		String msg = "waitForPreTask:" + preTaskMask + ", hasShownCollect:" + hasShownCollect + ", hasFinish:" + hasFinish;
		logDebug("checkNeedCollectUserInfo filter:" + msg);
		new CustomCommonTechTrace("dj_init_collect_user_info", "start collect check", msg, String.valueOf(System.currentTimeMillis()-PluginRely.getLaunTime()), 0, 0).report(false);
		if (!waitForPreTask && !hasShownCollect && !hasFinish){
			handler.removeMessages(26);
			new CustomCommonTechTrace("dj_init_collect_user_info", "start collect", "start", String.valueOf(System.currentTimeMillis()-PluginRely.getLaunTime()), 0, 0).report(false);
			int isNewTouristStatus = SPHelper.getInstance().getInt("TouristStatus", 1);
			if (PluginRely.isDebuggable()) {
				logDebug("checkNeedCollectUserInfo isNewTourist:" + isNewTouristStatus);
			}
			if (isNewTouristStatus == 1) {
				finishMask |= FLAG_COLLECT_DONE;
				CollectUserInfoActivity.launch(this, mIntent);
			} else {
				finishMask |= FLAG_COLLECT_DONE;
				postEvent(COLLECT_USER_INFO_EVENT);
			}
		}
	}
	/**
	 * Empty old channel id or version fields are left out; a first launch passes nulls, so only
	 * channel_id is sent. Failures are ignored.
	 */
	private void reportBetaUpgrade(String oldId, String oldVersion){
		try {
			JSONObject jsonObject = new JSONObject();
			if(!TextUtils.isEmpty(oldId)){
				jsonObject.put("old_channel_id", oldId);
			}
			if(!TextUtils.isEmpty(oldVersion)){
				jsonObject.put("old_app_version", oldVersion);
			}
			jsonObject.put("channel_id", Device.CUSTOMER_ID);
			SensorsDataHelper.trackEvent2("task_betaupgrade", jsonObject);
		}catch (Exception ignore){

		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		Util.setField(newBase, "mOuterContext", this);
		Util.setFieldAllClass(newBase, "mResources", IreaderApplication.getInstance().getResources());
		Util.setFieldAllClass(WelcomeActivity.this, "mResources", IreaderApplication.getInstance().getResources());
		cachedResources = IreaderApplication.getInstance().getResources();
		super.attachBaseContext(newBase);
	}
}
