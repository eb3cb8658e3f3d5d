/*
 * Singleton that backs up the app config by uploading it as a zip, and restores it by downloading
 * that zip back. Backup and restore share one zip path and one listener. The listener clears the
 * matching busy flag, shows a toast, and deletes the zip whether the task succeeded or failed. It
 * hides the progress dialog only while progressVisible is still true. Both operations start by
 * showing the dialog, setting progressVisible, and then launching the task.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

public class BackupRestoreManager {
	private static BackupRestoreManager instance;
	private BackupDownloadTask backupper;
	private FileDownloadRestore restorer;
	private BackupRestoreListener listener;
	private boolean backingUp;
	private boolean restoring;
	private boolean progressVisible;
	private String configZipPath;

	private BackupRestoreManager() {
		initListener();
		// The same path is the upload source for backup and the download target for restore, so
		// the listener can delete it after either one.
		configZipPath = PATH.getConfigZipFile_Baidu();
	}

	public static BackupRestoreManager getInstance() {
		if (instance == null) {
			instance = new BackupRestoreManager();
		}
		return instance;
	}

	private void initListener() {
		listener = new BackupRestoreListener() {
			@Override
			public void onSuccess(EventType eventType) {
				switch (eventType) {
				case BACKUP:
					backingUp = false;
					APP.showToast(CoreResources.STR_BACKUP_SUCCESS);
					FILE.delete(configZipPath); // ----如果成功了，删除
					break;

				case RESTORE:
					restoring = false;
					APP.showToast(CoreResources.STR_RESTORE_SUCCESS);
					FILE.delete(configZipPath); // ----如果成功了，删除
					break;
				}
				// progressVisible becomes false when the user cancels the dialog, so a dialog that
				// is already dismissed is not hidden again.
				if (progressVisible) {
					APP.hideProgressDialog();
				}
			}

			@Override
			public void onError(EventType eventType) {
				switch (eventType) {
				case BACKUP:
					backingUp = false;
					APP.showToast(CoreResources.STR_BACKUP_ERROR);
					FILE.delete(configZipPath);
					break;

				case RESTORE:
					restoring = false;
					APP.showToast(CoreResources.STR_RESTORE_ERROR);
					FILE.delete(configZipPath);
					break;
				}
				if (progressVisible) {
					APP.hideProgressDialog();
				}
			}
		};
	}

	public void restore(String url) {
	    if(restoring) {
		APP.showToast(CoreResources.STR_WAITING_RESTORE);
	    }
		restoring = true;
		
		restorer = new FileDownloadRestore();
		// The download goes from url into the shared zip path, and its result reaches the shared
		// listener.
		restorer.init(url, configZipPath, 0, true);
		restorer.setOnBackupRestoreEventListener(listener);
		APP.showProgressDialog(
		        CoreResources.STR_ONLINE_BACK_RESTORE,
		        new APP.OnDialogEventListener() {
			@Override
			public void onCancel(Object object) {
				progressVisible = false;
			}

		}, restorer.toString());
		// This is set after the dialog is shown, and the dialog's onCancel clears it again.
		progressVisible = true;
		restorer.start();
	}

	public void backup(String url) {
	    if(backingUp) {
		APP.showToast(CoreResources.STR_WAITING_BACKUP);
	    }
		// The config must be written into the zip before the upload starts. If that fails, a toast
		// is shown, no busy flag is set and nothing is sent.
		if (!ConfigMgr.getInstance().saveToZipFile(configZipPath)) {
			APP.showToast(CoreResources.STR_BACKUP_DATA);
			return;
		}
		backingUp = true;
		backupper = new BackupDownloadTask();
		backupper.init(configZipPath, url, "localSet", true);
		backupper.setListener(listener);
		APP.showProgressDialog(
		        CoreResources.STR_ONLINE_BACK_UP,
		        new APP.OnDialogEventListener() {
			@Override
			public void onCancel(Object object) {
				progressVisible = false;
			}

		}, backupper.toString());
		progressVisible = true;
		backupper.upload();

	}

}
