/*
 * Keeps a process-wide, de-duplicated list of record strings and persists it as one comma-joined,
 * gzip-compressed file. loadRecords reads that file back and splits it on commas into addRecord,
 * and save joins the list and writes it. The file path is built from the backup directory, an MD5
 * of the app package name, and the current user name plus customer id, so each account on each
 * package gets its own file.
 */
package com.torbedor.iReader.Slide;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;

public class BackupRecordStore {

	private static final String PRED_SUFFIX = ".pred";
	private static BackupRecordStore instance;
	private LinkedList<String> records;

	private BackupRecordStore() {
		records = new LinkedList<String>();
	}

	public static BackupRecordStore getInstance() {
		if (instance == null) {
			synchronized (BackupRecordStore.class) {
				if (instance == null) {
					instance = new BackupRecordStore();
					return instance;
				}
			}
		}
		return instance;
	}

	private synchronized String join(LinkedList<String> list) {
		if (list == null)
			return null;
		if (list.size() == 0) {
			// An empty list deletes the backup file and yields "", which makes save() skip
			// writing, so clearing every record also removes the file.
			FILE.delete(getBackupFilePath());
			return "";
		} else {
			StringBuilder builder = new StringBuilder();
			for (String item : list) {
				builder.append(item + ",");
			}
			// Removes the trailing comma left after the last item, e.g. [a, b] becomes "a,b".
			builder.deleteCharAt(builder.lastIndexOf(","));
			return builder.toString();
		}
	}

	private static final String getAccountKey() {
		String username = Account.getInstance().getUserName();
		if (STR.isEmpty(username)) {
			username = "";
		}
		// With no user name the key is "&" followed by the customer id, so all logged-out use
		// shares one file.
		return username + "&" + Device.CUSTOMER_ID;
	}

	private static final String getPackageMd5() {
		return MD5.getMD5(APK.getPackageName(APP.getAppContext()));
	}

	public synchronized void addRecord(String record) {
		if (!records.contains(record)) {
			records.add(record);
		}
	}

	public void loadRecords() {
		String recordstr = readSavedData();
		if (!TextUtils.isEmpty(recordstr)) {
			// E.g. "a,b" adds a and then b; any repeated entry is dropped by addRecord.
			if (recordstr.contains(",")) {
				String[] arrays = recordstr.split(",");
				for (int i = 0; i < arrays.length; i++) {
					addRecord(arrays[i]);
				}
			} else {
				addRecord(recordstr);
			}
		}
	}

	/**
	 * 		将记录中pluginName包含的项删除
	 */
	public synchronized void removeRecords(String pluginName){
		if(TextUtils.isEmpty(pluginName))
			return;
		
		if(pluginName.contains(",")){
			String[] values = pluginName.split(",");
			for(int i = 0; i < values.length; i++){
				if(records.contains(values[i])){
					records.remove(values[i]);
				}
			}
		}
	}
	
	public synchronized void save() {
		String recordstr = join(records);
		if (STR.isEmpty(recordstr))
			return;
		Util.saveGzipData(getBackupFilePath(), recordstr);
	}

	public synchronized boolean containsRecord(String pluginName) {
		if (TextUtils.isEmpty(pluginName)) {
			return false;
		}

		// A comma-separated name matches if any one of its parts is recorded, e.g. "x,y" gives
		// true when only y is stored.
		if (pluginName.contains(",")) {
			String[] values = pluginName.split(",");
			for (int i = 0; i < values.length; i++) {
				if (records.contains(values[i])) {
					return true;
				}
			}
		} else {
			if (records.contains(pluginName)) {
				return true;
			}
		}
		return false;
	}

	public synchronized LinkedList<String> getRecords() {
		return records;
	}

	public String getBackupFilePath() {
		return PATH.getBackupDir() + getPackageMd5() + getAccountKey() + PRED_SUFFIX;
	}

	public synchronized String readSavedData() {
		return Util.readGzipData(getBackupFilePath());
	}

}
