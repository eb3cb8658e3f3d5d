/*
 * Handles button presses on the reader's DRM dialog: each branch sends one click-tracking event
 * and then acts on the owning fragment. Event 13 resumes reading, except that when the DRM status
 * is 1 or 3 it opens the VIP page. Event 11 on a dialog that is not notice-only starts a purchase.
 * Every other case, including event 11 on a notice-only dialog, closes the dialog out. For special
 * books the purchase goes through the serialized task manager. Its result and its cancel come back
 * through the two nested listener classes, which read this object's owner and drmInfo.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.log.ChapFeeLogger;
import com.dj.cihuai.mine.MineUrls;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.core.serializedEpub.task.SerializedEpubTaskManager;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

class BookBrowserFragment$DrmDialogListener implements IDefaultFooterListener {
   final DrmResultInfo drmInfo;
   final BookBrowserFragment owner;

   BookBrowserFragment$DrmDialogListener(final BookBrowserFragment owner, final DrmResultInfo drmInfo) {
      this.owner = owner;
      this.drmInfo = drmInfo;
   }

   public void onEvent(int eventType, Object data) {
      // This branch covers event 13 when the status is neither 1 nor 3, and is tracked as a read
      // click.
      if(eventType == 13 && 1 != this.drmInfo.mStatus && 3 != this.drmInfo.mStatus) {
         Map<String, String> readEvent = new ArrayMap<>();
         readEvent.put("page_type", "reading");
         readEvent.put("page_key", this.owner.getBookIdString());
         readEvent.put("page_name", this.owner.getBookName());
         readEvent.put("cli_res_type", "read");
         readEvent.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
         readEvent.put("cli_res_name", "drm弹窗");
         BEvent.clickEvent(readEvent, true, null);
         if(this.owner.isSpecialBook()) {
            // For special books, the position built by core from (0, 0, false) is stored on the
            // book before the window closes; a null result leaves the old open position in place.
            String position = core.createPosition(0, 0, false);
            if(position != null) {
               this.owner.book.setOpenPosition(position);
            }

            this.owner.closeCurrentWindow();
         } else if(this.owner.book.getFormatType() == 5) {
            this.owner.activity.continueReading(this.owner.book.getBookItem().mBookID, this.owner.bookOpenFrom);
         }

      } else if(eventType == 13) {
         Map<String, String> vipEvent = new ArrayMap<>();
         vipEvent.put("page_type", "reading");
         vipEvent.put("page_key", this.owner.getBookIdString());
         vipEvent.put("page_name", this.owner.getBookName());
         vipEvent.put("cli_res_type", "buy_vip");
         vipEvent.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
         vipEvent.put("cli_res_name", "drm弹窗");
         BEvent.clickEvent(vipEvent, true, null);
         // Both flags stay on the fragment after it navigates away. The chapter is remembered only
         // for special books.
         this.owner.jumpedToVip = true;
         if(this.owner.isSpecialBook()) {
            this.owner.pendingDrmChapterId = this.drmInfo.chapterId;
         }

         // The unsigned common parameters are added first, then the pk and pca tracking parameters
         // are appended.
         String vipUrl = URL.appendURLParamNoSign(MineUrls.URL_VIP);
         EntranceRouter.openUrl(this.owner.getActivity(), Util.pinUrlParam(vipUrl, "pk=CLI_my_vip&pca=reading"), false, false);
      } else {
         boolean isConfirm;
         // Of the remaining events, only 11 counts as a confirm; every other value is handled as a
         // cancel.
         if(eventType == 11) {
            isConfirm = true;
         } else {
            isConfirm = false;
         }

         Map<String, String> eventMap;
         if(isConfirm && !this.owner.drmNoticeOnly) {
            eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_key", this.owner.getBookIdString());
            eventMap.put("page_name", this.owner.getBookName());
            eventMap.put("cli_res_type", "buy");
            eventMap.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
            eventMap.put("cli_res_name", "drm弹窗");
            BEvent.clickEvent(eventMap, true, null);
            // With no network (net type -1), fail code 10 is reported and the method returns
            // before any order starts; the reader finishes unless it is a special book that is
            // kept open.
            if(Device.getNetType() == -1) {
               this.owner.finishWithFailCode(10);
               if(!this.owner.isSpecialBook() || !this.owner.keepReaderOpen) {
                  this.owner.finish();
               }

               return;
            }

            // drmBuyClicked is set only after the network check passes.
            this.owner.drmBuyClicked = true;
            if(this.owner.isSpecialBook()) {
               this.owner.pendingDrmChapterId = this.drmInfo.chapterId;
               // The progress dialog's cancel callback may finish the reader. The order's outcome
               // arrives in OrderUpdateListener, which hides the dialog.
               APP.showProgressDialog(APP.getString(R.string.loading_order), new BookBrowserFragment$DrmDialogListener$DrmCancelListener(this), null);
               ChapFeeLogger logger = ChapFeeLogger.getInstance();
               StringBuilder message = new StringBuilder();
               message.append("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=");
               message.append(this.drmInfo.bookId);
               message.append(",chapter=");
               message.append(this.drmInfo.chapterId);
               logger.log(message.toString());
               BookBrowserFragment fragment = this.owner;
               // The chapter state is computed before the order is sent and is passed to
               // orderChapter along with the chapter-info flag.
               boolean chapterState = fragment.checkChapterState(this.drmInfo.chapterId, fragment.getBook(), false);
               SerializedEpubTaskManager taskManager = SerializedEpubTaskManager.getInstance();
               taskManager.orderChapter(this.drmInfo.bookId, this.drmInfo.chapterId, new BookBrowserFragment$DrmDialogListener$OrderUpdateListener(this), this.owner.isChapterInfoFlagTrue(), chapterState);
            } else {
               // Non-special books are bought as a whole through the purchase helper, using a book
               // URL built from the book ID. If the book or its item is null, only epubBuyStarted
               // is set.
               this.owner.epubBuyStarted = true;
               if(this.owner.book != null && this.owner.book.getBookItem() != null) {
                  StringBuilder bookUrl = new StringBuilder();
                  bookUrl.append("iReaderEpub://book?bookid=");
                  bookUrl.append(this.owner.book.getBookItem().mBookID);
                  this.owner.bookPurchaseHelper.purchase(this.owner.getActivity(), this.owner.book, bookUrl.toString());
               }
            }
         } else {
            // A confirm on a notice-only dialog is tracked as "know" and anything else as
            // "cancel"; both then take the same closing steps below.
            if(isConfirm && this.owner.drmNoticeOnly) {
               eventMap = new ArrayMap<>();
               eventMap.put("page_type", "reading");
               eventMap.put("page_key", this.owner.getBookIdString());
               eventMap.put("page_name", this.owner.getBookName());
               eventMap.put("cli_res_type", "know");
               eventMap.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
               eventMap.put("cli_res_name", "drm弹窗");
               BEvent.clickEvent(eventMap, true, null);
            } else {
               eventMap = new ArrayMap<>();
               eventMap.put("page_type", "reading");
               eventMap.put("page_key", this.owner.getBookIdString());
               eventMap.put("page_name", this.owner.getBookName());
               eventMap.put("cli_res_type", "cancel");
               eventMap.put("cli_res_id", String.valueOf(this.drmInfo.msgType));
               eventMap.put("cli_res_name", "drm弹窗");
               BEvent.clickEvent(eventMap, true, null);
            }

            // The reader finishes unless it is a special book that is kept open.
            if(!this.owner.isSpecialBook() || !this.owner.keepReaderOpen) {
               this.owner.finish();
            }

            // Text-to-speech is stopped with the fee reason in both cases, and a menu bar that is
            // shown refreshes its chapter controls.
            TtsEntryUtils.stopBy(BID.TTSStopBy.fee);
            if(this.owner.readMenuBar != null && this.owner.readMenuBar.isShown()) {
               this.owner.readMenuBar.refreshChapUI();
            }
         }

      }
   }
}
