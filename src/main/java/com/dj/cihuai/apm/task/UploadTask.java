/*
 * Runnable that, on run, creates an EventUploader for the stored context and uploads events
 * between startTime and endTime, passing the force flag and null as the last argument.
 */
package com.dj.cihuai.apm.task;

import android.content.Context;

public class UploadTask implements Runnable {
    public final Context context;
    public final long startTime;
    public final long endTime;
    public final boolean force;

    public UploadTask(Context context, long startTime, long endTime, boolean force) {
        this.context = context;
        this.startTime = startTime;
        this.endTime = endTime;
        this.force = force;
    }

    @Override
    public void run() {
        try {
            com.dj.cihuai.upload.EventUploader uploadTask = new com.dj.cihuai.upload.EventUploader(context);
            uploadTask.upload(startTime, endTime, force, null);
        } catch (Exception ignored) {

        }
    }
}
