/*
 * Opens the login flow on the owning fragment's activity; OrderHttpListener runs it on the UI
 * thread when an order response carries code 50000.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.account.AccountHelper;

class BookBrowserFragment$OrderHttpListener$LoginPromptTask implements Runnable {
   final BookBrowserFragment$OrderHttpListener listener;

   BookBrowserFragment$OrderHttpListener$LoginPromptTask(final BookBrowserFragment$OrderHttpListener listener) {
      this.listener = listener;
   }

   public void run() {
      AccountHelper.login(this.listener.owner.getActivity(), null);
   }
}
