/*
 * Relays the outcome of a multipart upload to one backup listener. `init` installs an upload event
 * listener that turns state 0 into an error and state 5 into a success, both tagged as a backup
 * event.
 */
package com.torbedor.iReader.core.download;

/**
 * 数据备份
 */
public class BackupDownloadTask extends MultipartUploader {

    private BackupRestoreListener listener;

    @Override
    public void init(String fileName, String filePathName, String url, boolean isWildUpload) {
        super.init(fileName, filePathName, url, isWildUpload);
        setEventListener(new UploadEventListener() {

            @Override
            public void onUploadEvent(int taskState, Object data) {
                // Any other state is ignored. `listener` is read when each event arrives, so
                // `setListener` may be called before or after `init`.
                switch (taskState) {
                    case 0:
                        if (listener != null) {
                            listener.onError(EventType.BACKUP);
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onSuccess(EventType.BACKUP);
                        }
                        break;
                }
            }

        });
    }

    public void setListener(BackupRestoreListener listener) {
        this.listener = listener;
    }
}
