/*
 * Cancel listener bound to one UIShareEdit. When that dialog is cancelled while its host activity
 * is an Activity_BookBrowser_TXT, it closes the navigation bar again through SystemBarUtil.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.DialogInterface;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

class UIShareEdit$CancelListener implements DialogInterface.OnCancelListener {
   final UIShareEdit outer;

   UIShareEdit$CancelListener(UIShareEdit edit) {
      this.outer = edit;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      if(this.outer.activity != null && this.outer.activity instanceof Activity_BookBrowser_TXT) {
         SystemBarUtil.closeNavigationBar(this.outer.activity);
      }
   }
}
