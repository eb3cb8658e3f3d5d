/*
 * Records a reader's idea or excerpt once the idea dialog is submitted. It stores a highlight note
 * built from the submitted text and the chapter values captured by the owning task, then records
 * the source info on the fragment. It then sends a "cpl_xiangfa" analytics event and notifies the
 * read dialog manager.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.read.ui.manager.ReadDialogManager;

class BookBrowserFragment$BuyDialogTask$BuyDialogListener implements IdeaDialog.IdeaSubmitListener {
   final BookBrowserFragment$BuyDialogTask task;

   BookBrowserFragment$BuyDialogTask$BuyDialogListener(BookBrowserFragment$BuyDialogTask task) {
      this.task = task;
   }

   @Override
   public void onSubmit(String content, String extra, boolean isPrivate) {
      // Book id, chapter id, index, name, price and position come from the task's captured values,
      // fixed when the dialog was opened.
      this.task.fragment.addHighLightNote(content, this.task.val$bookId, this.task.val$chapterId, this.task.val$chapterIndex, this.task.val$chapterName, this.task.val$price, this.task.val$position, extra, isPrivate);
      this.task.fragment.setSourceInfo(content, extra, isPrivate);
      ArrayMap<String, String> params = new ArrayMap<>();
      params.put("bid", this.task.fragment.getBookIdString());
      // The chapter id here is read from the fragment at submit time, not from the task's captured
      // val$chapterId, so the two can differ if the chapter changed meanwhile.
      params.put("cid", String.valueOf(this.task.fragment.getChapterId()));
      String type;
      // The event's type follows the fragment's isExcerpt flag, not the note itself.
      if(this.task.fragment.isExcerpt) {
         type = "shuzhai";
      } else {
         type = "xiangfa";
      }

      params.put("type", type);
      String scope;
      // Scope is "private" for a private submission and "all" for any other.
      if(isPrivate) {
         scope = "private";
      } else {
         scope = "all";
      }

      params.put("scope", scope);
      BEvent.event("cpl_xiangfa", params);
      ReadDialogManager.getInstance().onIdeaSubmitted();
   }
}
