/*
 * Wraps a file, or one 1024-byte slice of it, in a multipart/form-data body and posts it through
 * an HttpChannel. Channel events are passed on to an UploadEventListener. init must run before
 * upload or cancel, because it creates the channel and records the file size. With phase 0 the
 * whole file is sent. Otherwise chunkIndex selects the slice, and each body that is built advances
 * it.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;

public class MultipartUploader {
	private static final int CHUNK_SIZE = 1024;
	private HttpChannel channel;
	private UploadEventListener eventListener;
	private byte[] requestBody ;
	private int phase;
	private boolean deleteAfterUpload;
	private String filePath;
	private int fileSize;
	private int chunkIndex;
	private String url ;
	private String fieldName ;
	private String getUploadFileName() {
		String filename = FILE.getName(filePath);
		// When the path has no extension, the part is named with ".jpg" appended.
		if(STR.isEmptyNull(FILE.getExt(filePath))){
			filename = filename+".jpg" ;
		}
		return filename ;
	}

	private static final String BOUNDARY = "---------------------------7dc3342271896";
	/**
	 * The closing boundary is pure ASCII, so its String length equals its UTF-8 byte length. That
	 * equality is what the buffer sizing below relies on.
	 */
	private static final String CLOSING_BOUNDARY = "\r\n-----------------------------7dc3342271896--\r\n";
	private int lastChunkSize;

	private void buildRequestBody() {
		requestBody = null;
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + getUploadFileName() + "\"\r\n");
		sb.append("Content-Type: application/octet-stream\r\n");
		sb.append("\r\n");
		byte[] headerBuffer = null;
		try {
			headerBuffer = sb.toString().getBytes("UTF-8");
		} catch (Exception e) {
			LOG.E("Upload", "Encoding error 1");
			return;
		}
		int chunkSize = 0;
		// Example: fileSize 2500, phase 2 and chunkIndex 1 falls to the CHUNK_SIZE case, so 1024
		// bytes are read starting at offset 1024. The phase equal to chunkIndex + 1 takes
		// lastChunkSize instead.
		if (phase == 0) {
			chunkSize = fileSize;
		} else if(phase == chunkIndex + 1){
			chunkSize = lastChunkSize ;
		}else {
			chunkSize = CHUNK_SIZE;
		}
		requestBody = new byte[headerBuffer.length + chunkSize
				+ CLOSING_BOUNDARY.length()];
		System.arraycopy(headerBuffer, 0, requestBody, 0, headerBuffer.length);
		int offset = headerBuffer.length;
		// If the read fails, requestBody is cleared, and upload then returns without sending
		// anything or notifying the listener.
		if (!FILE.readData(filePath, chunkIndex * CHUNK_SIZE, chunkSize,
				requestBody, offset)) {
			requestBody = null;
			return;
		}
		offset += chunkSize;
		// The index advances only after a successful read, so the next call reads the following
		// slice.
		chunkIndex++;
		byte[] closingBody = null;
		try {
			closingBody = CLOSING_BOUNDARY.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			requestBody = null;
			LOG.E("Upload", "Encoding error 2");
			return;
		}
		System.arraycopy(closingBody, 0, requestBody, offset,
				closingBody.length);
	}

	public void setEventListener(UploadEventListener listener) {
		this.eventListener = listener;
	}

	public void upload() {
		String u = "";
		u = u + URL.appendURLParam(url);
		buildRequestBody();
		if (requestBody == null) {
			return;
		}
		channel.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=" + BOUNDARY);
		channel.getUrlString(u, requestBody);
	}

	/**
	 * @param 文件路径和名称
	 * @param 上传地址
	 * @param 字段名称
	 * @param 上传成功后是否删除源文件
	 */
	public void init(String path, String uploadFileUrl, String name,
			boolean deleteTempFile) {
		this.url = uploadFileUrl;
		this.filePath = path;
		this.fieldName = name;
		this.deleteAfterUpload = deleteTempFile;
		this.fileSize = (int) FILE.getSize(filePath);
		channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel absHttpChannel, int eventType,
					Object param) {
				// When event type 5 arrives for a whole-file upload, or for the phase equal to
				// chunkIndex, and deletion was requested, the source file is deleted before the
				// listener sees the event.
				if (eventType == 5
						&& (phase == 0 || phase == chunkIndex)
						&& deleteAfterUpload) {
					FILE.delete(filePath);
				}
				if (eventListener != null) {
					eventListener.onUploadEvent(eventType, param);
				}
			}
		});
	}

	// cancel
	public void cancel() {
		channel.cancel();
	}

}
