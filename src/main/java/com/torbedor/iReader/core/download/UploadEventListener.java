/*
 * Receives each raw event type and parameter passed on from MultipartUploader's channel.
 */
package com.torbedor.iReader.core.download;

public interface UploadEventListener {
	void onUploadEvent(int eventType, Object param);
}
