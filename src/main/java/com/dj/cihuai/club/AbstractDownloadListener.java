/*
 * Base listener for download tasks that always allows retries and leaves fee-result handling and
 * start checks to subclasses.
 */
package com.dj.cihuai.club;

import com.dj.cihuai.listener.ActionListener;
import com.torbedor.iReader.voice.entity.ClubFeeBean;

public abstract class AbstractDownloadListener implements ActionListener<DownloadTaskBundle> {

    @Override
    public boolean allowRetry(String s) {
        return true;
    }

    public abstract void onResult(ClubFeeBean result);

    public abstract boolean canStart(ClubFeeBean result);

}
