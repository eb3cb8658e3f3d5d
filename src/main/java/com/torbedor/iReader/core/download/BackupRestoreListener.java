/*
 * Callbacks reporting whether a backup or restore finished or failed.
 */
package com.torbedor.iReader.core.download;

public interface BackupRestoreListener {
	public void onSuccess(EventType eventType);
	public void onError(EventType eventType);
}
