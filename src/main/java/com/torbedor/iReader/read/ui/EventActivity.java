package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dj.cihuai.readhistory.ReadHistoryDB;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * Started by a notification tap: reports the tap ("eventId" with "eventData"), then does what
 * "jumpType" asks (continue the last book, open "jumpUrl") and closes.
 */
public class EventActivity extends Activity {

    /** Open the page at jumpUrl. */
    public static final int EVENT_OPEN_URL = 1;
    /** Continue the book read last. */
    public static final int EVENT_CONTINUE_READ = 2;
    /** Open the book read last (from the last-book notice). */
    public static final int EVENT_LAST_BOOK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            report(intent.getStringExtra("eventId"), intent.getStringExtra("eventData"));
            jump(intent.getIntExtra("jumpType", 0), intent.getStringExtra("jumpUrl"));
        }
        finish();
    }

    private static void report(String eventId, String eventData) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        try {
            MineRely.sensorsTrack(eventId, TextUtils.isEmpty(eventData) ? new JSONObject() : new JSONObject(eventData));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void jump(int jumpType, String jumpUrl) {
        if (jumpType == EVENT_CONTINUE_READ || jumpType == EVENT_LAST_BOOK) {
            ReadHistoryModel last = ReadHistoryDB.getInstance().getLatestBook(Account.getInstance().getUserName());
            if (last != null) {
                PluginRely.openBook(last);
            }
        } else if (!TextUtils.isEmpty(jumpUrl)) {
            EntranceRouter.openUrl(this, jumpUrl, false, false);
        }
    }
}
