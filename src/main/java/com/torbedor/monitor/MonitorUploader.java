/*
 * Sets up and starts uploads of the monitor log and channel-error log directories through
 * LogUploader. Size and URL settings are read from SPHelper once and kept in static caches.
 * upload() runs on its own thread: if enabled, it loads the scan config from /sdcard/monitor.conf,
 * or from the bundled asset when that file is absent, and runs MonitorRuleScanner. It then builds
 * the monitor log uploader with the user id as metadata and uploads. Failures go to ErrorReporter
 * together with the uploader's URL when one was built.
 */
package com.torbedor.monitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.dj.cihuai.report.ErrorReporter;
import com.dj.cihuai.upload.UploadType;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.FileInputStream;

public class MonitorUploader 
{
	public final static String UPLOAD_URL_KEY = "mt_channel_err_upload_url";
	public static final String UPLOAD_ENABLE_KEY = "mt_channel_err_upload_enable";
	
	public final static String MAX_SIZE_KEY = "mt_channel_err_maxsize";
	public final static String TIMEOUT_KEY = "mt_channel_err_timeout";
	
	public final static String UPLOAD_THREAD_NAME = "Thread_MonitorUpload";
	
	public final static int TYPE_DEFAULT = 0;
	public final static int TYPE_ALT = 1;

	public final static String DEFAULT_UPLOAD_URL = URL.URL_LOG_AGENT;
	
	public static String uploadUrlCache;
	/**
	 * Zero means not yet loaded.
	 */
	public static int maxSizeCache;
	
	public static final String CONFIG_ASSET_NAME = "inner_monitor_config.txt";
	@SuppressLint("SdCardPath")
	public final static String MONITOR_CONFIG_PATH = "/sdcard/monitor.conf";
	
	// ========== 配置读取 ==========
	
	public final static int DEFAULT_MAX_SIZE = 100*1024;
	public final static int MAX_FILES_SMALL = 2;
	public final static int MAX_FILES_LARGE = 3;
	
	/**
	 * A stored value of zero or less keeps the cache empty, so the preference is read again on
	 * every call.
	 */
	public static int getMaxSize() 
	{
		if(maxSizeCache <= 0)
			maxSizeCache = SPHelper.getInstance().getInt(MAX_SIZE_KEY, DEFAULT_MAX_SIZE);
		return maxSizeCache;
	}
	
	/**
	 * An empty cache is refilled from preferences, falling back to the log agent URL.
	 */
	protected static String getUploadUrl()
	{
		if(TextUtils.isEmpty(uploadUrlCache))
			uploadUrlCache = SPHelper.getInstance().getString(UPLOAD_URL_KEY, DEFAULT_UPLOAD_URL);
		return uploadUrlCache;
	}
	
	// ========== 上传入口 ==========
	
	public static final void upload(final boolean enabled)
	{
		Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				LogUploader mc = null;
				try 
				{
					if(enabled)
					{
						MonitorRuleScanner scanner = new MonitorRuleScanner();
						String json = null;
						if(FILE.isExist(MONITOR_CONFIG_PATH))
						{
							FileInputStream fis = new FileInputStream(MONITOR_CONFIG_PATH);
							json = Util.readString(fis);
						}
						else
						{
							json = Util.readString(APP.getAppContext().getAssets().open(CONFIG_ASSET_NAME));
						}
						scanner.scan(json);
					}
					
					// The metadata JSON is built by concatenation, so the user name goes in
					// without escaping.
					mc = createMonitorLogUploader("{\"user_id\":\""+Account.getInstance().getUserName()+"\"}");
					mc.upload();
				}
				catch (Exception e) 
				{
					String url = "";
					if(mc != null)
						url = mc.getUploadUrl();
					// The URL stays empty when the failure happened before the uploader was
					// created.
					ErrorReporter.getInstance().reportError(url, e, 0);
				}
			}
		});
		thread.setName(UPLOAD_THREAD_NAME);
		thread.start();
	}
	
	// ========== 日志处理 BUNDLE ==========
	
	private final static Bundle buildMetaBundle(String metaData)
	{
		Bundle bundle = new Bundle();
		bundle.putString("metaData", metaData);
		bundle.putBoolean("compress", true);
		bundle.putBoolean("encrypt", true);
		bundle.putInt("maxFiles", MAX_FILES_SMALL);
		return bundle;
	}

	// ========== 通道错误日志上传器 ==========
	
	public final static String EMPTY = "";
	/**
	 * Returns null if building or configuring the uploader throws. After a successful upload the
	 * whole channel-error directory is emptied.
	 */
	public static final LogUploader createChannelErrLogger()
	{
		LogUploader mc = null;
		try 
		{
			mc = new LogUploader(PATH.getMonitorHttpChannelErrLogPath(), EMPTY, getUploadUrl(), UploadType.CHANNEL_ERR_LOG);
			mc.setListener(new LogUploader.UploadListener() 
			{	
				@Override
				public void onUploadStart(LogUploader mc) 
				{
				}
				
				@Override
				public void onUploadFinished(LogUploader mc, boolean success) 
				{
					if(success)
						FILE.deleteFilesInDirectory(PATH.getMonitorHttpChannelErrLogPath());
				}
			});

			Bundle bundle = buildChannelErrBundle();
			mc.configure(bundle);
		} 
		catch (Throwable t) 
		{
			t.printStackTrace();
		}
		return mc;
	}

	private static final Bundle buildChannelErrBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("compress", true);
		bundle.putBoolean("encrypt", true);
		bundle.putInt("maxFiles", MAX_FILES_LARGE);
		bundle.putInt("maxSize", getMaxSize());
		return bundle;
	}
	
	// ========== 主日志上传器 ==========
	
	public final static LogUploader createMonitorLogUploader(String metaData)
	{
		// Uses URL_LOG_AGENT directly rather than the cached upload URL.
		LogUploader mylc = new LogUploader(PATH.getMonitorLogPath(), EMPTY, URL.URL_LOG_AGENT, UploadType.MONITOR_LOG);
		mylc.setListener(new LogUploader.UploadListener()
		{
			// Looked up once, when the listener is created.
			LogWriterThread logWriter = APP.getMonitorQueueHandler();
			
			@Override
			public void onUploadStart(LogUploader mc) 
			{
				// Flushing first moves queued entries into the log files before they are read for
				// upload; flush() blocks for up to 5000 ms.
				if(logWriter != null)
					logWriter.flush();
			}
			
			@Override
			public void onUploadFinished(LogUploader mc, boolean success) 
			{
				if(logWriter != null)
					logWriter.onIdle();
			}
		});
		Bundle bundle = MonitorUploader.buildMetaBundle(metaData);
		mylc.configure(bundle);
		return mylc;
	}
}
