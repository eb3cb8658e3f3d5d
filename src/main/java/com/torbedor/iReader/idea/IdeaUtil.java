/*
 * Deletes a reader's idea or highlight, either locally or in the cloud. deleteIdea first offers
 * the deletion to in-process receivers through an ordered broadcast. Only if none aborts it does
 * it remove the record from the local database and ask IdeaUploader to delete it on the server.
 * deleteCloudIdea goes straight to CloudSyncManager and announces success with a local broadcast.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.os.Bundle;

import com.dj.cihuai.R;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.dj.cihuai.idea.IdeaDbManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.ResultCallback;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class IdeaUtil {
    public static void deleteIdea(int type, int bookId, String unique) {
        boolean flag = true;
        if (type == 3) { // 想法
            flag = false;
        }

        Bundle paramActionEvent = new Bundle();
        paramActionEvent.putBoolean("type", flag);
        paramActionEvent.putInt("bookid", bookId);
        paramActionEvent.putString("uniquechek", unique);
        Intent localIntent = new Intent("action_delete_idea");
        localIntent.putExtras(paramActionEvent);
        // True only when a receiver of "action_delete_idea" called abortBroadcastImp; otherwise
        // the local deletion below runs.
        boolean b = ActionManager.sendOrderedBroadcast(localIntent);
        if (!b) {
            // 若广播没有被处理
            LocalIdeaBean localObject2;
            if (flag) { // 线

                localObject2 = DBAdapter.getInstance().queryHighLightByUnique(bookId, unique);
                ((LocalIdeaBean) localObject2).unique = unique;
                DBAdapter.getInstance().deleteHighLight(((LocalIdeaBean) localObject2).id);
            } else { // 想法
                localObject2 = new PercentIdeaBean();
                ((LocalIdeaBean) localObject2).unique = unique;
                IdeaDbManager.getInstance().delete(((PercentIdeaBean) localObject2));
            }

            Object localObject3 = new BookItem();
            ((BookItem) localObject3).mBookID = bookId;
            // The BookItem carries only the book ID, which passes the book ID check in
            // IdeaUploader.uploadContent when bookId is non-zero; no callback is passed.
            new IdeaUploader((BookItem) localObject3).delete((LocalIdeaBean) localObject2, null);
        }
    }

    public static void deleteCloudIdea(final int ideaType, final int bookId, final String unique) {

        // The single unique is wrapped in a one-element list.
        CloudSyncManager.getInstance().deleteBooks(ideaType, String.valueOf(bookId), new ArrayList<String>() {

            {
                this.add(unique);
            }
        }, new ResultCallback() {
            @Override
            public void onError(int errorCode) {
                PluginRely.showToast(R.string.delete_bookNote_FAIL);
            }

            @Override
            public void onFinish(ArrayList list) {
                boolean isPercent = ideaType == 3;
                // Type 3 selects the percent-idea action; every other type selects the
                // paragraph-idea action.
                String ideaAction = isPercent ?
                                    "dj.action.topic.PERCENT.idea.del" :
                                    "dj.action.topic.paragraph.idea.del";
                Intent circleIntent = new Intent(ideaAction);
                circleIntent.putExtra("param_comment_book_id", String.valueOf(bookId));
                circleIntent.putExtra("param_comment_idea_unique", unique);
                circleIntent.putExtra("param_comment_idea_type", ideaType);
                PluginRely.sendLocalBroadcast(circleIntent);
                PluginRely.showToast(R.string.delete_bookNote_SUCC);
            }
        });
    }

    /**
     * Truncates toward zero at 7 decimals, because new BigDecimal(float) keeps the exact binary
     * value. For example, 0.12345678f gives 0.1234567 and -0.12345678f gives -0.1234567 before
     * conversion back to float.
     */
    public static String roundFloat(float v) {
        BigDecimal b = new BigDecimal(v);
        return String.valueOf(b.setScale(7, BigDecimal.ROUND_DOWN).floatValue());
    }
}
