/*
 * Receives the result of a chapter order started from the DRM dialog, and hides the progress
 * dialog shown for that order. On success it closes the reader window when the fragment is not
 * kept open. Otherwise it reloads the book at the ordered chapter when a book item exists, or else
 * marks the chapter download as failed and redraws the fee page at that chapter. On failure it
 * stops auto-scroll and tells the layout core the chapter download failed.
 */
package com.torbedor.iReader.read.ui;

import com.dj.cihuai.task.ChapterDocument;
import com.dj.cihuai.task.TaskInfo;
import com.torbedor.iReader.app.APP;

class BookBrowserFragment$DrmDialogListener$OrderUpdateListener implements ChapterDocument {
   final BookBrowserFragment$DrmDialogListener listener;

   BookBrowserFragment$DrmDialogListener$OrderUpdateListener(final BookBrowserFragment$DrmDialogListener listener) {
      this.listener = listener;
   }

   public void update(TaskInfo taskInfo, boolean success, Object data) {
      APP.hideProgressDialog();
      if(success) {
         if(!this.listener.owner.keepReaderOpen) {
            this.listener.owner.closeCurrentWindow();
         } else if(this.listener.owner.book != null && this.listener.owner.book.getBookItem() != null) {
            this.listener.owner.loadBook(this.listener.owner.book.getBookItem().mBookID, this.listener.drmInfo.chapterId, true);
         } else {
            // The open message is set before the failure callback and the fee-page reload, which
            // both run for the same chapter.
            this.listener.owner.bookOpenMsg = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
            BookBrowserFragment fragment = this.listener.owner;
            BookBrowserFragment$DrmDialogListener dialogListener = this.listener;
            fragment.onChapterDownloaded(dialogListener.drmInfo.bookId, dialogListener.drmInfo.chapterId, false);
            this.listener.owner.reloadFeeHtmlAt(this.listener.drmInfo.chapterId);
         }
      } else {
         this.listener.owner.layoutCore.onStopAutoScroll();
         this.listener.owner.layoutCore.notifyDownLoadChapFinish(false);
      }

   }
}
