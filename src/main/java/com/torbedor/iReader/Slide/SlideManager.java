/*
 * Holds the singleton state for the side menu: rows of SlideLine entries and a banner URL, first
 * parsed from the bundled slide_config.xml asset and later replaced by server XML passed to
 * updateFromXml. After the asset is parsed, construction also loads point data and backup records.
 * It refetches the user's experience ranking when no cached value exists, the cached one is from
 * another day, or the current hour is past a configured hour, and caches it per user in SPHelper.
 * It also keeps a PDF plugin update flag, and a registered SlideListener is told of new rows and
 * rankings.
 */
package com.torbedor.iReader.Slide;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.UserInfoFetcher;
import com.torbedor.iReader.account.AccountInfoCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.point.PointManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideManager {
	private static SlideManager instance;

	private ArrayList<SlideLine> slideRows;
	private String bannerURL;
	private AtomicBoolean ready;
	private static final String PDF_UPDATE_KEY = "pdf_update";
	public static final String EXPERIENCE_RANKING_KEY = "experience_ranking";
	public static final String SLIDE_CONFIG_FILE = "slide_config.xml";
	private boolean enabled = false;
	private SlideListener listener;

	private SlideManager() {
		ready = new AtomicBoolean(true);
		loadConfig();
	}

	private void loadConfig() {
		// 本地部分
		InputStream ios = null;
		try {
			SlideParser sp = new SlideParser();

			ios = APP.getAppContext().getAssets()
					.open(SlideManager.SLIDE_CONFIG_FILE);

			// The asset is parsed in backup mode, so any non-empty result is accepted whatever its
			// apkVersion attribute says.
			if (sp.onParser(ios, true)) {
				bannerURL = sp.getBannerURL();
				slideRows = sp.getArrayList();
				bannerURL = sp.getBannerURL();
			}

			// These loads run only when the asset opened without an exception, since an exception
			// jumps straight to the catch.
			PointManager.getInstance().load();
			BackupRecordStore.getInstance().loadRecords();

		} catch (Exception e) {
			if (ios == null) {
				try {
					ios = APP.getAppContext().getAssets()
							.open(SLIDE_CONFIG_FILE);
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			FILE.close(ios);
		}

	}

	private void refreshExperienceRanking(String jsonstr) {
		try {
			JSONObject obj = new JSONObject(jsonstr);
			String runtime = obj.optString("time", "0"); // 刷新时间
			String requesturl = obj.optString("url", ""); // url地址
			String username = Account.getInstance().getUserName(); // 用户名
			// requestRanking stores the ranking, a dot and DATE.getDateYMD(), so after the split
			// content[1] holds the date of the last fetch.
			String rankingTW = SPHelper.getInstance().getString(EXPERIENCE_RANKING_KEY + "_" + username, "");
			if (STR.isEmptyNull(rankingTW)) {
				requestRanking(requesturl);
			} else {
				if(rankingTW.contains(".")){
					String content[] = rankingTW.split("\\.");
					String lasttime = content[1];
					// A fetch from another day triggers a new request; on the same day a request
					// is made whenever the current hour is past the configured time, e.g. time "9"
					// refetches on every call from hour 10 on.
					if (DATE.compareYMD(DATE.getDateYMD(), lasttime) != 0) {
						requestRanking(requesturl);
					} else {
						int runhour = Integer.decode(DATE.getDateH());
						int runrskHour = Integer.decode(runtime);
						if (runhour > runrskHour) {
							requestRanking(requesturl);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static SlideManager getInstance() {
		if (instance == null) {
			synchronized (SlideManager.class) {
				if (instance == null)
					instance = new SlideManager();
			}
		}
		return instance;
	}

	private synchronized void update(String localSRC) {
		InputStream ios = null;
		try {

			if (STR.isEmptyNull(localSRC)) {
				return;
			}

			// A body equal to "ok", in any case, is ignored like an empty one and leaves the
			// current rows in place.
			if (localSRC.equalsIgnoreCase("ok")) {
				return;
			}

			ios = new ByteArrayInputStream(localSRC.getBytes("UTF-8"));
			SlideParser sp = new SlideParser();

			// Server XML is parsed in non-backup mode, so it replaces the rows only when its
			// apkVersion is absent or contains this app's update version and at least one line was
			// parsed.
			if (sp.onParser(ios, false)) {
				bannerURL = sp.getBannerURL();
				slideRows = sp.getArrayList();
				if (listener != null) {
					ArrayList<SlideLine> arrayList = sp.getArrayList();
					listener.onSlideLinesUpdated(arrayList);
				}
			}

		} catch (Exception e) {
		} finally {
			FILE.close(ios);
		}
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	/**
	 * banner url
	 */
	public String getBannerURL() {
		return bannerURL;
	}

	public boolean isPdfUpdate() {
		return SPHelper.getInstance().getBoolean(PDF_UPDATE_KEY, false);
	}

	public void updateFromXml(String xml) {
		if (TextUtils.isEmpty(xml))
			return;
		update(xml);
	}

	public void handleExperienceRanking(String json) {
		if (STR.isEmptyNull(json))
			return;
		refreshExperienceRanking(json);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void requestRanking(String url) {
		if (STR.isEmptyNull(url))
			return;
		HttpChannel hc = new HttpChannel();
		hc.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
				// Only event 5 is handled, and its payload is read as the response body string.
				if (event == 5) {
					String str = (String) obj;
					if (STR.isEmptyNull(str))
						return;
					try {
						JSONObject obj1 = new JSONObject(str);
						long rankingTW = obj1.optLong("rankingTW");
						String username = Account.getInstance().getUserName();

						// Kept per user as ranking, dot, date, the format that
						// refreshExperienceRanking splits on.
						SPHelper.getInstance().setString(EXPERIENCE_RANKING_KEY + "_"
								+ username, rankingTW + "." + DATE.getDateYMD());
						if (listener != null) {
							listener.onRankingUpdated(rankingTW + "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		hc.getUrlString(URL.appendURLParamNoSign(url));

	}
	
	public synchronized void setSlideRows(ArrayList<SlideLine> slideRows){
		// Writes from other threads are ignored.
		if(TtsUtils.isMainThread()){
			this.slideRows =slideRows;
		}
	}

	public synchronized ArrayList<SlideLine> getSlideRows() {
		ArrayList<SlideLine> rows = null;
		// Callers on any other thread get null.
		if(TtsUtils.isMainThread()){
			return slideRows;
		}
		return rows;
	}

	/**
	 * Scans the lines in order and returns the first row whose isPlugin() is true, or null; null
	 * lines are skipped as having no rows.
	 */
	public synchronized SlideRow getPluginRow() {
		SlideRow item = null;
		int lines = slideRows == null ? 0 : slideRows.size();
		for (int i = 0; i < lines; i++) {
			SlideLine line = slideRows.get(i);
			int row = line == null ? 0 : line.rows.size();
			for (int j = 0; j < row; j++) {
				item = line.rows.get(j);
				if (item.isPlugin()) {
					return item;
				}
			}
		}
		return null;
	}

	public void setPdfUpdate(boolean value) {
		SPHelper.getInstance().setBoolean(PDF_UPDATE_KEY, value);
	}

	public void refreshAccount() {
		if (Account.getInstance().hasUserName() && Account.getInstance().hasToken()) {
			UserInfoFetcher fetcher = new UserInfoFetcher();
			fetcher.setListener(new AccountInfoCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onResult(boolean ok, Bundle bundle) {
					try {
						if (!ok) {
							int errno = bundle.getInt("errno", -1);
							// Only errno 6 clears the login state; other failures, or a bundle
							// without errno (read as -1), leave it as it is.
							if (errno == 6) {
								Account.getInstance().clearLoginState();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			fetcher.fetch();
		}
	}

	/**
	 * After an avatar upload the account's profile is fetched again.
	 */
	public void refreshAfterUpload(boolean uploaded) {
		if (uploaded) {
			refreshAccount();
		}
	}

	public synchronized void setListener(SlideListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Sets the PDF update flag from the first child named pluginwebdiff_pdf in the plugin row:
	 * true when its version is greater than the stored pdf_new_plug_version, e.g. 3.1 against 3.0,
	 * otherwise false; with no such child the flag is left unchanged.
	 */
	public void checkPdfPluginUpdate(){
		
			try {
				SlideRow row = SlideManager.getInstance().getPluginRow();
				if(row != null && row.mArrayList != null)
				{
					for (SlideRowChildren children : row.mArrayList)  
					{	
						if("pluginwebdiff_pdf".equalsIgnoreCase(children.mName))
						{
							float mRemoteVersion = 0;
							float mLocalVersion = SPHelperTemp.getInstance().getFloat("pdf_new_plug_version", 0);
							// A missing or non-numeric version throws, is caught below and leaves
							// the flag unchanged.
							mRemoteVersion = Float.parseFloat(children.mVersion);
							if(mRemoteVersion > mLocalVersion)
								SlideManager.getInstance().setPdfUpdate(true);
							else
								SlideManager.getInstance().setPdfUpdate(false);
							return;
						}
					}
				}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

}
