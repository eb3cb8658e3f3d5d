/*
 * Listens to the HTTP request that orders a chapter. Event 0 only hides the progress dialog. Event
 * 5 parses a string response as JSON and branches on its code. Code 0 optionally sets the
 * fragment's temporary-insert flag and posts RefreshOrderTask to the application handler, leaving
 * the progress dialog up. Code 50000 schedules LoginPromptTask on the UI thread and hides the
 * dialog. Any other code, a non-string body or a parse exception just hides the dialog.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

class BookBrowserFragment$OrderHttpListener implements OnHttpEventListener {
   /**
    * The chapter index and clearCache are only carried here for RefreshOrderTask to read.
    */
   final int chapterIndex;
   final boolean clearCache;
   final BookBrowserFragment owner;
   final boolean tmpInsertBook;

   BookBrowserFragment$OrderHttpListener(final BookBrowserFragment owner, final boolean tmpInsertBook, final int chapterIndex, final boolean clearCache) {
      this.owner = owner;
      this.tmpInsertBook = tmpInsertBook;
      this.chapterIndex = chapterIndex;
      this.clearCache = clearCache;
   }

   public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
      switch(eventType) {
      case 0:
         APP.hideProgressDialog();
         break;
      case 5:
         if(data != null && data instanceof String) {
            try {
               // optInt returns 0 when the code field is absent, so a JSON body without a code
               // takes the success path.
               int code = (new JSONObject((String)data)).optInt("code");
               if(code == 0) {
                  if(this.tmpInsertBook) {
                     this.owner.setTmpInsertBook(true);
                  }

                  IreaderApplication.getInstance().getHandler().post(new BookBrowserFragment$OrderHttpListener$RefreshOrderTask(this));
               } else if(code == 50000) {
                  // not logged in: ask the user to log in
                  this.owner.getActivity().runOnUiThread(new BookBrowserFragment$OrderHttpListener$LoginPromptTask(this));
                  APP.hideProgressDialog();
               } else {
                  APP.hideProgressDialog();
               }
            } catch (Exception e) {
               APP.hideProgressDialog();
            }
         } else {
            APP.hideProgressDialog();
         }
         break;
      default:
         break;
      }

   }
}
