/*
 * Receives the outcome of a chapter reward fetch and posts the matching task to the application
 * handler. It keeps the chapter index that the success path later jumps to.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.ui.Fetcher.ChapterFetcher;

class BookBrowserFragment$RewardFetchCallback implements ChapterFetcher.FetchCallback {
   final int chapterIndex;
   final BookBrowserFragment fragment;

   BookBrowserFragment$RewardFetchCallback(BookBrowserFragment fragment, int chapterIndex) {
      this.fragment = fragment;
      this.chapterIndex = chapterIndex;
   }

   @Override
   public void onRewardFailed() {
      // Posting defers the work to the handler's thread, so the fetcher's calling thread does not
      // touch the fragment directly.
      IreaderApplication application = IreaderApplication.getInstance();
      Runnable task = new BookBrowserFragment$RewardFetchCallback$RewardFailTask(this);
      application.getHandler().post(task);
   }

   @Override
   public void onRewardSuccess(Object result) {
      // The result object is ignored; success is handled only from the fragment and the stored
      // chapter index.
      IreaderApplication application = IreaderApplication.getInstance();
      Runnable task = new BookBrowserFragment$RewardFetchCallback$RewardSuccessTask(this);
      application.getHandler().post(task);
   }
}
