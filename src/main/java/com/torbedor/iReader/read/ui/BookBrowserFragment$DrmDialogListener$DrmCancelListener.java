/*
 * Cancel callback for the progress dialog shown while a chapter order runs: after the base cancel
 * handling, it finishes the reader unless the owning fragment has keepReaderOpen set.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;

class BookBrowserFragment$DrmDialogListener$DrmCancelListener extends SerializedEpubTaskManager.TaskCancelCallback {
   final BookBrowserFragment$DrmDialogListener listener;

   BookBrowserFragment$DrmDialogListener$DrmCancelListener(final BookBrowserFragment$DrmDialogListener listener) {
      this.listener = listener;
   }

   public void onCancel(Object data) {
      super.onCancel(data);
      if(!this.listener.owner.keepReaderOpen) {
         this.listener.owner.finish();
      }

   }
}
