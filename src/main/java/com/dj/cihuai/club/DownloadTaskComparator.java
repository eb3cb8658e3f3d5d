/*
 * Comparator with the same ordering as DownloadTask.compareTo: lower action codes first, then
 * download and cache tasks oldest first and other actions newest first.
 */
package com.dj.cihuai.club;

import java.util.Comparator;

public class DownloadTaskComparator implements Comparator<DownloadTask> {

    @Override
    public int compare(DownloadTask o1, DownloadTask o2) {
        if(o1.action == o2.action) {
            long weight;
            if (o1.action != DownloadTask.STATE_DOWNLOAD && o1.action != DownloadTask.STATE_CACHE){
                weight = o2.createTime - o1.createTime;
            } else {
                weight = o1.createTime - o2.createTime;
            }
            return (int)(weight);
        } else {
            return o1.action - o2.action;
        }
    }
}
