/*
 * Clears cached files on a background thread. It deletes the given cache directory and the
 * internal cache directory, then asks OpenBookCacheManager for its once-a-day deletion, and
 * finally sends message 900 to the handler. The constructor creates the thread and start launches
 * it.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Handler;

import com.dj.cihuai.R;
import com.dj.cihuai.CacheFileUtils.FileCleaner;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.ui.manager.OpenBookCacheManager;

public class CacheCleaner implements Runnable{
	private Handler handler;
	private Thread worker;
	private FileCleaner fc;
	private String dirCache;
	
	public CacheCleaner(Handler handler, String dir) {
		this.handler = handler;
		this.dirCache = dir;
		this.fc = new FileCleaner();
		worker = new Thread(this);
	}
	
	public void start() {
		worker.start();
	}
	
	public synchronized void cancel() {
		if (fc != null) {
			fc.setCancelled(true);
		}
	}
	
	@Override
	public void run() {
		
		if(handler != null)
			APP.sendMessage(3, APP.getString(R.string.tip_hint_cache_clean));
		BEvent.event("mu0506");
		fc.setCancelled(false);
		fc.deleteDir(dirCache, false);
		fc.deleteDir(PATH.getCacheDirInternal(), false);
		OpenBookCacheManager.getInstance().tryDeleteOnceToday();
		if (handler != null) {
			// SettingPresenter takes 900 as the signal that cleaning has finished.
			handler.sendEmptyMessage(900);
		}
		
	}

}
