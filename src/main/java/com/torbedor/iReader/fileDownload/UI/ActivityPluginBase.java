package com.torbedor.iReader.fileDownload.UI;

import android.os.Bundle;
import android.os.Message;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.fileDownload.FontDownloadTask;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

/**
 * Base of the pages that list file downloads (fonts, the download manager). The download tasks post
 * FileDownloadManager.MSG_FILE_DOWNLOAD_STATE to the page on top; the page redraws the row of that
 * entry through refreshTask / refreshDownloadItems.
 */
public abstract class ActivityPluginBase extends ActivityBase {

    /** the running font list request of the font page */
    protected FontDownloadTask fontDownloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (fontDownloadTask != null) {
            fontDownloadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == FileDownloadManager.MSG_FILE_DOWNLOAD_STATE && msg.obj instanceof FileDownloadInfor) {
            FileDownloadInfor infor = (FileDownloadInfor) msg.obj;
            refreshTask(infor);
            refreshDownloadItems(infor);
            return true;
        }
        return super.handleMessage(msg);
    }

    /** Title of the page's tool bar. */
    protected void setToolbarTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    /** Builds the page's views, right after onCreate; pages that build them themselves leave it empty. */
    protected void initViews() {
    }

    /** Redraws the row of the entry in a plain list. */
    public void refreshTask(FileDownloadInfor task) {
    }

    /** Redraws the row of the entry in a paged list. */
    public void refreshDownloadItems(FileDownloadInfor task) {
    }

    /**
     * Long press on a row: asks whether to drop the entry; a finished one goes with its file.
     */
    protected void onTaskLongClick(final FileDownloadInfor task) {
        if (task == null) {
            return;
        }
        final boolean finished = task.mDownload_INFO.downloadStatus == 4;
        APP.showDialog(task.mShowName, APP.getString(finished ? R.string.download_delete_file_tip : R.string.download_cancel_tip),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventCode, Object arg) {
                        if (eventCode != APP.DIALOG_BUTTON_OK) {
                            return;
                        }
                        if (finished) {
                            deleteTask(task);
                        } else {
                            cancelDownload(task);
                        }
                    }
                });
    }

    /** Stops the entry's download and drops it. */
    protected void cancelDownload(FileDownloadInfor task) {
        if (task != null) {
            FileDownloadManager.getInstance().cancel(task.getFilePath(), true);
        }
    }

    /** Drops the entry and its file. */
    protected void deleteTask(FileDownloadInfor task) {
        if (task != null) {
            FileDownloadManager.getInstance().cancel(task.getFilePath(), true);
            com.torbedor.iReader.tools.FILE.delete(task.getFilePath());
        }
    }
}
