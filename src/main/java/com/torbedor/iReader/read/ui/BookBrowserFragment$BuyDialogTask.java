/*
 * Runnable that opens the idea dialog for a given chapter position. It holds the chapter values
 * that the submit listener later reads back through its task reference.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaDialog;

class BookBrowserFragment$BuyDialogTask implements Runnable {
   final BookBrowserFragment fragment;
   final Bundle val$bundle;
   final String val$bookId;
   final String val$chapterId;
   final int val$chapterIndex;
   final String val$chapterName;
   final double val$price;
   final int val$position;

   BookBrowserFragment$BuyDialogTask(BookBrowserFragment fragment, String bookId, String chapterId, int chapterIndex, String chapterName, double price, int position, Bundle bundle) {
      this.fragment = fragment;
      this.val$bookId = bookId;
      this.val$chapterId = chapterId;
      this.val$chapterIndex = chapterIndex;
      this.val$chapterName = chapterName;
      this.val$price = price;
      this.val$position = position;
      this.val$bundle = bundle;
   }

   @Override
   public void run() {
      // The dialog is stored on the fragment's ideaDialog field before it is shown, so the
      // fragment can reach the open dialog.
      this.fragment.ideaDialog = new IdeaDialog(this.fragment.getActivity(), new BookBrowserFragment$BuyDialogTask$BuyDialogListener(this), this.val$bundle);
      // TTS page turning is switched off before show(), so the page should not turn under the open
      // dialog.
      this.fragment.setTtsPageTurnEnabled(false);
      this.fragment.ideaDialog.show();
   }
}
