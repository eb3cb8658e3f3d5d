/*
 * Moves queued log entries to numbered files on disk in a background thread, for later upload.
 * run() loops: drainMessages() builds a batch from MonitorQueue, openLogStream() picks or rotates
 * the target file, and writeAndNotify() appends the batch. flush(), called from another thread,
 * sets flushNow, pushes an empty entry so the queue yields, then waits on lock until the writer
 * has emptied the queue and notified it. The output stream and its path stay open across batches
 * and are reopened only when the chosen path changes.
 */
package com.torbedor.monitor;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

public class LogWriterThread extends Thread {

	/**
	 * Size limit per log file; once the newest file reaches 200 KB, the next batch goes to a new
	 * file.
	 */
	private final static int MAX_FILE_BYTES = 200*1024;
	private final static int WAIT_MS = 10000;
	private final static int MAX_BATCH = 50;
	/**
	 * Set once a flush batch has been drained, so the next writeAndNotify() wakes the thread
	 * waiting in flush().
	 */
	private volatile boolean pendingFlush;
	private volatile boolean flushNow;
	/**
	 * File count at which the oldest file is deleted before a new one is started.
	 */
	private final static int MAX_OLD_FILES = 5;
	private boolean quit;

	private Object lock = new Object();
	
	private String currentPath;
	private OutputStream output;
	
	private LogEntry lastMessage;
	
	public LogWriterThread() {
		this.setName("Thread_Monitor");
	}

	/**
	 * A new file is used when no numbered file exists or the newest is at or over the limit. The
	 * oldest is deleted only when the newest is strictly over the limit and at least five files
	 * exist. Example: files 0 to 4, file 4 over 200 KB, so file 0 is deleted and file 5 is opened.
	 * With no files, newestIndex is -1 and file 0 is opened. Returns null if the file cannot be
	 * created or opened.
	 */
	private OutputStream openLogStream()
	{
		String path = PATH.getMonitorLogPath();
		LogFileInfo info = scanLogFiles(path);
		File f = null;
		int size = (int) FILE.getSize(info.newestPath);
		boolean restOldFile = false;//是否复用旧文件
		if(size > MAX_FILE_BYTES)
		{
			if(info.fileCount >= MAX_OLD_FILES)//文件个数达到上限,删除旧文件
				FILE.delete(info.oldestPath);
		}
		else//文件大小未超过上限,复用旧文件
			restOldFile = true;
		if(TextUtils.isEmpty(info.newestPath) || size >= MAX_FILE_BYTES)
			restOldFile = false;
		if(!restOldFile)
			path += (info.newestIndex + 1);//新文件序号为现有最大序号加一
		else
			path = info.newestPath;
		try
		{
			//path相同且流已打开，不必重新打开操作流
			if(output != null && path.equals(currentPath))
				return output;				
			f = new File(path);
			if(!f.exists()) 
			{
				if(!f.createNewFile())
					throw new IOException();
			}
			LOG.E("LOG", "LogFile:"+path);
			currentPath = path;
			return output = new BufferedOutputStream(new FileOutputStream(f, true));
		}
		catch(Exception ex)
		{
		}
		return null;
	}
	
	/**
	 * Only plain files whose whole name parses as an int are counted; other names throw in
	 * parseInt and are skipped. Index -1 and null paths mean no such file was found.
	 */
	private LogFileInfo scanLogFiles(String path)
	{
		File f = new File(path);
		LogFileInfo info = new LogFileInfo();
		if(f.exists() && f.isDirectory())
		{
			File[] files = f.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			});
			if(files != null)
			{
				for(int i=0;i<files.length;i++)
				{
					try {
						String name = files[i].getName();
						int index = Integer.parseInt(name);
						info.fileCount++;
						if(index > info.newestIndex)
						{
							info.newestIndex = index;
							info.newestPath = path + name;
						}
						if(index < info.oldestIndex || info.oldestIndex == -1)
						{
							info.oldestIndex = index;
							info.oldestPath = path + name;
						}
					}catch(Exception ex){}
				}
			}
		}
		return info;
	}
	
	private StringBuilder buffer = new StringBuilder();
	/**
	 * The waiter is notified even when the stream is null or the write fails, so flush() is not
	 * left waiting the full timeout.
	 */
	private void writeAndNotify(OutputStream os, byte[] data)
	{
		if(os!=null && data != null)
		{
			try {
				os.write(data);
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(pendingFlush) {
			pendingFlush = false;
			synchronized(lock) {
				lock.notify();
			}
		}
	}
	
	/**
	 * Collects up to 50 non-empty messages, each ended with CRLF, into the reused buffer. A flush
	 * request takes the rest of the queue as well and ends the batch early. If an exception
	 * occurs, whatever was already appended is still returned.
	 */
	private String drainMessages() {
		buffer.delete(0, buffer.length());
		try {
			int count = 0;
			while(!quit && count < MAX_BATCH) {
				lastMessage = MonitorQueue.getInstance().take();
				if(lastMessage != null && !TextUtils.isEmpty(lastMessage.message)) {
					buffer.append(lastMessage.message);
					buffer.append("\r\n");
					count++;
				}
				//收到flush请求时，取出队列中剩余的全部消息
				if(flushNow) {
					flushNow = false;
					pendingFlush = true;
					LinkedList<LogEntry> fl = new LinkedList<LogEntry>();
					MonitorQueue.getInstance().drainTo(fl);
					for(LogEntry msg : fl) {
						if(msg == null || TextUtils.isEmpty(msg.message))
							continue;
						buffer.append(msg.message);
						buffer.append("\r\n");
					}
					break;
				}
			}
		} catch (Exception e) {
		}
		return buffer.toString();
	}

	public void onIdle() {
	}

	public void flush() {
		flushNow = true;
		try {
			// The entry with a null message makes the queue yield; drainMessages() does not append
			// it, but it then sees flushNow. The wait is capped at 5000 ms.
			MonitorQueue.getInstance().put(new LogEntry(1, null));
			synchronized(lock) {
				lock.wait(5000);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void run() 
	{
		while(!quit)
		{
			String transfer = drainMessages();
			// An empty batch, such as one made only of the flush marker with an empty queue,
			// writes nothing and opens no file.
			if (TextUtils.isEmpty(transfer))
				continue;
			try 
			{
				byte[] data = transfer.getBytes("utf-8");
				OutputStream os = openLogStream();
				writeAndNotify(new StreamHolder(os), data);
			} catch (Exception e) 
			{
			}
		}
	}
	
	class LogFileInfo
	{
		int oldestIndex = -1;
		int newestIndex = -1;
		/**
		 * 旧文件绝对路径
		 */
		String oldestPath;
		/**
		 * 新文件绝对路径
		 */
		String newestPath;
		/**
		 * 文件总个数
		 */
		int fileCount;
	}
	
}
