/*
 * Passes OperateManager results to the fragment. A failure marks operations as unavailable on the
 * manager singleton. A loaded entry, including null, is posted as a ShowPendantRunnable on the
 * application's handler, so the view work runs on that handler's thread and not on the caller's.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.ui.fetcher.OperateInfo;
import com.torbedor.iReader.ui.fetcher.OperateManager;

class BookLibraryFragment$PendantOperateCallback implements OperateManager.OperateListener {
   final BookLibraryFragment this$0;

   BookLibraryFragment$PendantOperateCallback(BookLibraryFragment fragment) {
      this.this$0 = fragment;
   }

   @Override
   public void onFail(int code, String message) {
      OperateManager.getInstance().setOperateAvailable(false);
   }

   @Override
   public void onOperateLoaded(OperateInfo info) {
      IreaderApplication.getInstance().getHandler().post(new BookLibraryFragment$PendantOperateCallback$ShowPendantRunnable(this, info));
   }
}
