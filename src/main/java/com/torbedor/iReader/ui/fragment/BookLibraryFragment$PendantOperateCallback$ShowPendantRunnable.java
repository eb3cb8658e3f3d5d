/*
 * Posted on the application handler with the loaded OperateInfo, and applies it to the fragment's
 * floating view. A null info removes the float container. Otherwise the view is built and added.
 * Transformable entries then either show at once, if the transform dialog was already shown today,
 * or hide the container and load the image so that PendantImageListener can finish. Entries that
 * are not transformable show at once.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Bitmap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.OperateInfo;

class BookLibraryFragment$PendantOperateCallback$ShowPendantRunnable implements Runnable {
   final BookLibraryFragment$PendantOperateCallback this$1;
   /**
    * Null when the manager delivered no entry; run then only removes the existing container.
    */
   final OperateInfo info;

   BookLibraryFragment$PendantOperateCallback$ShowPendantRunnable(BookLibraryFragment$PendantOperateCallback callback, OperateInfo info) {
      this.this$1 = callback;
      this.info = info;
   }

   @Override
   public void run() {
      if(this.info == null) {
         // Checks for null so that removeView is called only when a container exists.
         if(this.this$1.this$0.floatContainer != null) {
            this.this$1.this$0.rootView.removeView(this.this$1.this$0.floatContainer);
         }

      } else {
         this.this$1.this$0.addFloatView(this.this$1.this$0.createOperateFloatView(this.info));
         if(this.info.isTransformable()) {
            // Defaults to 0 when nothing has been stored, which normally falls on a different day
            // than now, so the image is loaded.
            long lastShowTime = SPHelper.getInstance().getLong("dialog_to_pendant_show_time", 0L);
            if(DATE.isSameDayOfMillis(PluginRely.getServerTimeOrPhoneTime(), lastShowTime)) {
               if(PluginRely.isDebuggable()) {
                  StringBuilder message = new StringBuilder();
                  LOG.D("TransformDialogToPendant", message.append("展示挂件：今天已经显示过转挂件弹窗了，直接展示挂件,之前的展示时间：").append(DATE.getDateYMDHMS(lastShowTime)).toString());
               }

               // The failure reason is reported and then the float view is shown without the
               // dialog.
               this.this$1.this$0.reportPopFailure(this.info, "今天已经显示过转挂件弹窗了");
               this.this$1.this$0.showFloatView();
            } else {
               // 4 is View.INVISIBLE: the container stays in the layout but hidden until the image
               // listener decides between the dialog and the float view.
               this.this$1.this$0.floatContainer.setVisibility(4);
               // getCode holds the campaign image URL, and the listener receives this runnable for
               // its info and fragment.
               PluginRely.loadImage(this.info.getCode(), new BookLibraryFragment$PendantOperateCallback$ShowPendantRunnable$PendantImageListener(this), 0, 0, Bitmap.Config.ARGB_8888);
            }
         } else {
            if(PluginRely.isDebuggable()) {
               LOG.D("TransformDialogToPendant", "展示挂件：当前不是弹窗转挂件，直接展示");
            }

            this.this$1.this$0.showFloatView();
         }

      }
   }
}
