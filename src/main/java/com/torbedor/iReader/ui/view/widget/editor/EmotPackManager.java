/*
 * Keeps a static, in-memory list of emoticon packs, built from the pack and sticker tables, and
 * keeps it in step with a server. refreshPacks is the entry point: on the UI thread it loads the
 * cached list if needed, sends the newest updated_time to fetchRemotePacks, and then runs
 * checkAssetsReady. A server reply first clears cached icons whose source changed, then saves the
 * packs, reloads the list and downloads pack archives. pendingDownloads counts the downloads still
 * running, and the last one to finish calls notifyLoadResult, which clears the syncing flag and
 * tells the softly held listener.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.db.EmotDao;
import com.dj.cihuai.db.EmotPackDao;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表情包数据管理类
 * 加载表情包数据，并且更新和记录表情包数据
 */
public class EmotPackManager {
	
	/**
	 * Archives download to the zip path plus this suffix and are renamed to the real zip path only
	 * after the download completes.
	 */
	private static final String tempSuffix = ".tmp";

	/**
	 * update gets each sync's result, onPacksLoaded gets the list passed to notifyPacksLoaded, and
	 * onPackOwned gets the id passed to markPackOwned.
	 */
	public static interface PackListener {
		public void update(boolean success);
		public void onPacksLoaded(List<EmotPackInfo> packs);
		public void onPackOwned(int packid);
	}
	
	/**
	 * Stays null until a load finds pack rows, because loadLocalPacks returns null when the pack
	 * table is empty.
	 */
	public static volatile List<EmotPackInfo> emotPacks;
	/**
	 * The listener can be garbage-collected, so every use checks that get() is non-null.
	 */
	public static SoftReference<PackListener> listener;
	public static volatile boolean assetsReady = false;
	/**
	 * Set by fetchRemotePacks and cleared only in notifyLoadResult, so every path of a fetch has
	 * to end in that call before another fetch can start.
	 */
	public static boolean syncing;
	private static boolean loading;
	/**
	 * Set to zero before each batch, then raised by one for each download started and lowered by
	 * one when it completes or fails.
	 */
	private static int pendingDownloads = 0;

	private static void downloadPacks(final List<EmotPackInfo> packs) {
		if(packs != null && packs.size() > 0) {
			for(EmotPackInfo pack : packs) {
				downloadPack(pack);
			}
		}
	}
	
	private static void downloadPack(final EmotPackInfo pack) {
		if (pack != null && !STR.isEmptyNull(pack.pack_url)) {
			// A pack that the cached list already contains, by equals, is not downloaded again.
			if(emotPacks != null && emotPacks.contains(pack)){
				return;
			}
			++pendingDownloads;
			HttpChannel hc = new HttpChannel();
			final String tempPath = ZyEditorHelper.getPackIconZipPath(pack.id) + tempSuffix;
			hc.setOnHttpEventListener(new OnHttpEventListener() {

				@Override
				public void onHttpEvent(AbsHttpChannel channel, int fun, Object obj) {
					switch (fun) {
					// The finished temp file becomes the zip, which is unpacked into the emoticon
					// directory and then removed; only the download that brings the counter below
					// one sends the result.
					case 7: // 下载完成
						--pendingDownloads;
						try {
							String zipPath=ZyEditorHelper.getPackIconZipPath(pack.id);
							FILE.rename(tempPath, zipPath);
							new Zip().unzip(zipPath, PATH.getEmotDir(), true);
							FILE.delete(zipPath);
							if(pendingDownloads < 1){ //最后一个下载完成后 通知主页加载数据
								notifyLoadResult(true);
							}
						} catch (Exception e) {
							if(pendingDownloads < 1){
								notifyLoadResult(false);
							}
						}
						break;

					// A failed download also lowers the counter, so the batch still ends in one
					// notification, reporting failure.
					case 0: // 下载错误
						--pendingDownloads;
						if(pendingDownloads < 1){
							notifyLoadResult(false);
						}
						break;
					}
				}
			});
			hc.getUrlFile(URL.appendURLParam(pack.pack_url), tempPath);
		}
	}
	
    /**
     * Sets own to 1 on the matching pack, saves it and reloads the list. Reassigning emotPacks
     * inside the loop does not disturb it, because the loop keeps iterating the list object it
     * started with.
     */
    public static void markPackOwned(int packId){
        if(packId > -1 && emotPacks != null){
            for(EmotPackInfo item : emotPacks){
                if(packId == item.id){
                    item.own = 1;
                    EmotPackDao.getInstance().update(item);
                    emotPacks = loadLocalPacks();
                    if(listener != null && listener.get() != null){
                        listener.get().onPackOwned(packId);
                    }
                }
            }
        }
    }
	
	/**
	 * For each server pack whose id matches a cached pack, this deletes the stored pack icon file
	 * if the icon string differs. It also deletes each matching sticker's icon file if sticker_url
	 * differs. For example, if pack 3's icon changes from a.png to b.png, the icon file for pack 3
	 * is deleted.
	 */
	private static void removeStaleIcons(final List<EmotPackInfo> packs){
		if(packs != null && packs.size() > 0 && emotPacks != null && emotPacks.size() > 0){
			final List<EmotPackInfo> tmpLocalPacks = emotPacks;
			for(EmotPackInfo serverPack : packs){
				for(EmotPackInfo localPack : tmpLocalPacks){
					if(localPack.id == serverPack.id){
						if(!localPack.icon.equals(serverPack.icon)){
							FILE.deleteFileSafe(ZyEditorHelper.getPackIconPath(localPack.id)); //删除包icon
						}
						final List<EmotInfo> serverPackStickers = serverPack.sticker_info;
						if(serverPackStickers != null && serverPackStickers.size() > 0){
							final List<EmotInfo> localPackStickers = localPack.sticker_info;
							if(localPackStickers != null && localPackStickers.size() > 0){
								for(EmotInfo serverPackSticker : serverPack.sticker_info){
									for(EmotInfo localPackSticker : localPack.sticker_info){
										if(serverPackSticker.id == localPackSticker.id){
											if(!localPackSticker.sticker_url.equals(serverPackSticker.sticker_url)){
												FILE.deleteFileSafe(ZyEditorHelper.getEmotIconPath(localPackSticker.id)); //删除表情icon
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Joins each sticker to the pack with the same id as its pack_id, then drops packs left with
	 * no stickers. For example, packs 1 and 2 with stickers only for pack 1 yield [pack 1].
	 * Returns null when the pack table is empty.
	 */
	private static ArrayList<EmotPackInfo> loadLocalPacks(){
		ArrayList<EmotPackInfo> localPacks = EmotPackDao.getInstance().queryAll();
		
		if (localPacks != null && localPacks.size() > 0) {
			ArrayList<EmotInfo> localStickers = EmotDao.getInstance().queryAll();
			if(localStickers != null && localStickers.size() > 0){
				EmotPackInfo pInfo;
				for(EmotInfo sticker : localStickers){
					for(int i = 0, len = localPacks.size(); i < len; ++i){
						pInfo = localPacks.get(i);
						if(sticker.pack_id == pInfo.id){
							if(pInfo.sticker_info == null){
								pInfo.sticker_info = new ArrayList<EmotInfo>();
							}
							pInfo.sticker_info.add(sticker);
						}
					}
				}
			}
			
			// Walks backwards so that removing an entry does not shift the indices still to be
			// checked.
			for(int i = localPacks.size() - 1; i >= 0; --i){
				if(localPacks.get(i).sticker_info == null || localPacks.get(i).sticker_info.size() == 0){
					localPacks.remove(i);	//去除表情为空的表情包
				}
			}
			
			return localPacks;
		}
		return null;
	}
	
	public static void refreshPacks(){
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (emotPacks == null) {	//加载表情包到缓存中
					emotPacks = loadLocalPacks();
				}
				// The newest updated_time of the cached packs, or 0 if there are none. For
				// example, packs updated at 100 and 250 send ts=250.
				long timestamp = 0;
				if(emotPacks != null && emotPacks.size() > 0){
					for(EmotPackInfo info : emotPacks){
						if (info.updated_time > timestamp) {
							timestamp = info.updated_time;
						}
					}
				}
				fetchRemotePacks(timestamp);
				checkAssetsReady();
			}
		});
	}
	
	private static void notifyLoadResult(final boolean succ){
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				syncing = false;
				if(listener != null && listener.get() != null){
					listener.get().update(succ);
				}
			}
		});
	}

	/**
	 * assetsReady becomes true, and updateAssetFinish runs, only when no cached pack has is_free
	 * equal to 0; otherwise the flag stays false.
	 */
	protected static void checkAssetsReady() {
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				assetsReady = false;
				List<EmotPackInfo> packs = null;
				if(emotPacks != null && emotPacks.size() > 0){
					for(EmotPackInfo info : emotPacks){
						if(info.is_free == 0){
							if(packs == null){
								packs = new ArrayList<EmotPackInfo>();
							}
							packs.add(info);
						}
					}
				}
				if(packs == null){// 没有非免费表情包时 资源更新完成
					ZyEditorHelper.updateAssetFinish();
					assetsReady = true;
				}
			}
		});
	}
	
	/**
	 * The parameter hides the static field of the same name. assetsReady is set only when a
	 * non-null list is passed.
	 */
	private static void notifyPacksLoaded(final List<EmotPackInfo> emotPacks){
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loading = false;
				if(emotPacks != null) {
					if (listener != null && listener.get() != null) {
						listener.get().onPacksLoaded(emotPacks);
					}
				assetsReady = true;
				}
			}
		});
	}
	
	/**
	 * Each sticker is stamped with its parent pack's id before saving, because loadLocalPacks
	 * joins stickers to packs by that field. All stickers are inserted in one batch.
	 */
	private static void savePacks(final ArrayList<EmotPackInfo> packs){
		if (packs != null && packs.size() > 0) {
				EmotPackDao.getInstance().insert(packs);
				final ArrayList<EmotInfo> dbStickers = new ArrayList<EmotInfo>();
				for(EmotPackInfo pack:packs){
					final List<EmotInfo> stickers = pack.sticker_info;
					if(stickers != null && stickers.size() > 0){
						for(EmotInfo sticker:pack.sticker_info){
							sticker.pack_id = pack.id;
						}
						dbStickers.addAll(pack.sticker_info);
					}
				}
				EmotDao.getInstance().insert(dbStickers);
		}
	}

	/**
	 * The reload rebuilds the list from the database, so packs saved without stickers drop out.
	 */
	private static void savePacksAndReload(ArrayList<EmotPackInfo> packs){
		if(packs != null && packs.size() > 0) {
			savePacks(packs);
			emotPacks = loadLocalPacks();
		}
	}
	
	/******************
	 * 从服务器获取表情包
     * 判断表情包是否需要更新，update和add的同时更新icon和packzip
	 ******************/
	private static void fetchRemotePacks(final long timestamp) {
		if (EmotPackManager.syncing) {
			return;
		}
		EmotPackManager.syncing = true;
		// The timestamp goes in the ts parameter of the request.
		String url = URL.URL_EDITOR_EMOT + "&ts=" + timestamp;
		HttpChannel hc = new HttpChannel();
		hc.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int fun, Object obj) {
				switch (fun) {
				case 0:// 网络请求错误
					notifyLoadResult(false);
					break;

				// The reply body's "list" array is parsed into packs. A missing array throws,
				// which ends in a failure notification.
				case 5:// 请求完成
					try {
						String json = (String) obj;
						JSONObject jo = new JSONObject(ZYJSON.getBodyObject(json));
						JSONArray jsonArray = jo.optJSONArray("list");
						final List<EmotPackInfo> packs = JSON.parseArray(jsonArray.toString(),EmotPackInfo.class);

						//	在保存服务器数据之前 删除需要更新的icon
						removeStaleIcons(packs);
						
						IreaderApplication.getInstance().runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								try {
									savePacksAndReload((ArrayList<EmotPackInfo>)packs);
								} catch (Exception e) {
									
								}
			
								// The counter is reset before the batch starts. If no download was
								// started, the result is reported here: success only if the server
								// returned at least one pack.
								pendingDownloads = 0;
								downloadPacks(packs);
								if(pendingDownloads <= 0){ //没有下载 通知主页加载本地数据
									notifyLoadResult(packs != null && packs.size() > 0);
								}
							}
						});
					} catch (Exception e) {
						notifyLoadResult(false);
					}
					break;
				}
			}
		});
		hc.getUrlString(URL.appendURLParam(url));
	}

}
