/*
 * Integer codes, one to four, for the stages a download passes through.
 */
package com.dj.cihuai.club;

public interface DownloadStates {

    public static final int STATE_WAITING = 1;

    public static final int STATE_DOWNLOADING =  2;

    public static final int STATE_PAUSED =  3;

    public static final int STATE_FINISHED =  4;

}
