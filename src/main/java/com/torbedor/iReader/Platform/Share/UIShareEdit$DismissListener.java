/*
 * Dismiss listener bound to one UIShareEdit. After that dialog is dismissed over an
 * Activity_BookBrowser_TXT, it closes the navigation bar again through SystemBarUtil.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.DialogInterface;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

class UIShareEdit$DismissListener implements DialogInterface.OnDismissListener {
   final UIShareEdit outer;

   UIShareEdit$DismissListener(UIShareEdit edit) {
      this.outer = edit;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      if(this.outer.activity != null && this.outer.activity instanceof Activity_BookBrowser_TXT) {
         SystemBarUtil.closeNavigationBar(this.outer.activity);
      }

   }
}
