/*
 * Handles the result of loading the pendant image and decides what the fragment shows. Both
 * outcomes first save the current time under dialog_to_pendant_show_time, and ShowPendantRunnable
 * reads this to allow the transform dialog once per day. On error it reports a pop failure and
 * shows the float view. On success it tries the pendant dialog and falls back to the float view if
 * that does not show.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

class BookLibraryFragment$PendantOperateCallback$ShowPendantRunnable$PendantImageListener implements ZyImageLoaderListener {
   /**
    * The runnable that started the load, which gives access to the OperateInfo and the fragment.
    */
   final BookLibraryFragment$PendantOperateCallback$ShowPendantRunnable this$2;

   BookLibraryFragment$PendantOperateCallback$ShowPendantRunnable$PendantImageListener(BookLibraryFragment$PendantOperateCallback$ShowPendantRunnable runnable) {
      this.this$2 = runnable;
   }

   @Override
   public void onError(Exception e, String url, Drawable drawable) {
      // The time is saved even on failure, so a failed image still uses up the day's transform
      // attempt.
      SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
      if(PluginRely.isDebuggable()) {
         LOG.D("TransformDialogToPendant", "展示挂件：onError 图片加载失败了，直接显示悬浮挂件");
      }

      this.this$2.this$1.this$0.reportPopFailure(this.this$2.info, "图片加载失败了");
      this.this$2.this$1.this$0.showFloatView();
   }

   @Override
   public void onResponse(Bitmap bitmap, String url, boolean immediate) {
      SPHelper.getInstance().setLong("dialog_to_pendant_show_time", PluginRely.getServerTimeOrPhoneTime());
      // A false return means the dialog was not shown, so the plain float view is shown instead;
      // when it returns true, the float view is not shown here.
      if(!this.this$2.this$1.this$0.showPendantDialog(bitmap, this.this$2.info)) {
         if(PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "展示挂件：直接显示悬浮挂件");
         }

         this.this$2.this$1.this$0.showFloatView();
      }

   }
}
