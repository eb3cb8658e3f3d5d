/*
 * Runs posted tasks one at a time, in FIFO order, on a single thread started when the class loads.
 * The static block runs after sInstance is assigned, so start sees a fully built instance.
 */
package com.elravo.external.download.download.downloader.impl.writer;

import com.dj.cihuai.executor.ProxyThread;

import java.util.concurrent.LinkedBlockingQueue;

public class DownloadFileIoThread {
    private static final DownloadFileIoThread sInstance = new DownloadFileIoThread();

    public static DownloadFileIoThread getInstance() {
        return sInstance;
    }

    private LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();

    private Thread mThread;

    static {
        sInstance.start();
    }

    private Runnable mIoLoop = new Runnable() {

        @Override
        public void run() {
            // take blocks until a task arrives. An interrupt while waiting ends the loop and the
            // thread.
            while (true) {
                try {
                    Runnable task = mQueue.take();
                    task.run();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };

    private DownloadFileIoThread() {

    }

    private void start() {
        mThread = new ProxyThread(mIoLoop, "DownloadFileIoThread");
        mThread.start();
    }

    public void postTask(Runnable task) throws InterruptedException {
        // The queue is unbounded, so put returns at once instead of waiting for space.
        mQueue.put(task);
    }
}
