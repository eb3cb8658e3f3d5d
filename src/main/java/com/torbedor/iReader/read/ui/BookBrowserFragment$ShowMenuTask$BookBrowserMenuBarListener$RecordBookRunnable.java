/*
 * Closes the reader when run, using closeSelf when ChapterRecBookManager says a record book must
 * open and finish otherwise. If the engine never finished initialising while the fragment is in
 * toufang mode, it then reports a failed engine start with a flag saying whether the book was
 * downloaded.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

import java.util.HashMap;
import java.util.Map;

class BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$RecordBookRunnable implements Runnable {
    final BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener this$2;

    BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener$RecordBookRunnable(BookBrowserFragment$ShowMenuTask$BookBrowserMenuBarListener bookBrowserMenuBarListener) {
        this.this$2 = bookBrowserMenuBarListener;
    }

    public void run() {
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            this.this$2.task.fragment.closeSelf();
        } else {
            this.this$2.task.fragment.finish();
        }

        // Checked after the close call, so the event reflects the state at exit.
        if (!this.this$2.task.fragment.engineInited && this.this$2.task.fragment.isToufangMode()) {
            Map<String, String> extList = new HashMap<>();
            // A GET_CHAPTER_TIME above zero marks the book as downloaded; zero or a negative value
            // gives "false".
            if (IreaderApplication.GET_CHAPTER_TIME > 0) {
                extList.put("is_download_book", "true");
            } else {
                extList.put("is_download_book", "false");
            }

            SensorsDataHelper.trackEventWithParams("task_toufang_engineiniti_req", 6, "fail", "eng5", this.this$2.task.fragment.bookId + "", extList);
        }
    }
}
