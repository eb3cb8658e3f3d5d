/*
 * Receives the result of the pack request that ChapPackRunnable starts. Only a failed result has
 * an effect, showing a toast with the pack failure message; success is ignored.
 */
package com.dj.cihuai.cloudsync;

import com.dj.cihuai.R;
import com.dj.cihuai.task.TaskInfo;
import com.dj.cihuai.task.TaskUpdateListener;
import com.torbedor.iReader.app.APP;

class PackAcceptCallback implements TaskUpdateListener {

        final ChapPackRunnable outer;

        PackAcceptCallback(ChapPackRunnable outer){
            this.outer  = outer;
        }

        @Override
        public void update(TaskInfo info, boolean success, Object o) {
            if (!success) {
                APP.showToast(APP.getString(R.string.pack_accept_fail));
            }
        }
    }
