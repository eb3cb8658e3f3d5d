/*
 * Applies a granted chapter reward on the fragment. It turns off auto-ordering for the book,
 * resets the reader state and reloads the chapter patch. It then jumps to the rewarded chapter and
 * shows a toast that depends on the presenter's reward fee unit.
 */
package com.torbedor.iReader.read.ui;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

class BookBrowserFragment$RewardFetchCallback$RewardSuccessTask implements Runnable {
   final BookBrowserFragment$RewardFetchCallback callback;

   BookBrowserFragment$RewardFetchCallback$RewardSuccessTask(BookBrowserFragment$RewardFetchCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      // If the fragment is no longer attached to an activity, the task does nothing, including no
      // toast.
      if(this.callback.fragment.getActivity() != null) {
         try {
            // Both the pending and the stored auto-order setting are cleared, and the book item's
            // mAutoOrder is set to 0 to match.
            AutoOrderManager.getInstance().setPendingAutoOrder(this.callback.fragment.book.getBookItem().mBookID, false);
            AutoOrderManager.setAutoOrder(this.callback.fragment.book.getBookItem().mBookID, false);
            this.callback.fragment.book.getBookItem().mAutoOrder = 0;
            this.callback.fragment.resetState();
            this.callback.fragment.reloadChapterPatch();
            BookBrowserFragment$RewardFetchCallback rewardCallback = this.callback;
            // The jump goes to one less than the captured index; for example, chapterIndex 5 opens
            // chapter 4.
            rewardCallback.fragment.layoutCore.onGotoChap(rewardCallback.chapterIndex - 1);
         } catch (Exception e) {
            LOG.e(e);
         }

         // A fee unit of 20 also marks a temporary book insert and shows the chapter-level
         // message; any other value shows the full-book message.
         if(((BookBrowserPresenter)this.callback.fragment.mPresenter).rewardFeeUnit == 20) {
            this.callback.fragment.setTmpInsertBook(true);
            APP.showToast(R.string.reward_sucess_chap);
         } else {
            APP.showToast(R.string.reward_sucess_full);
         }
      }

   }
}
