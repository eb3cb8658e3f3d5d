/*
 * Holds one recommended-book push item and claims its reward once, through a signed HTTP GET.
 * claim shows a cancellable progress dialog and builds the query from the item's fields and the
 * current user. It keeps the request handle so that cancelling the dialog can abort the request.
 * On a reply with code 0 the item is marked claimed and the listener is called on the UI thread;
 * any other outcome shows a toast and leaves the item unclaimed, so claim can run again.
 */
package com.torbedor.iReader.task;

import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookPushClaimer {
    public int taskId;
    public String bookId;
    public String title;
    public String sourceName;
    public String extraInfo;
    public int priority;
    /**
     * Set only after a reply with code 0; once true, claim returns at once without a request.
     */
    public boolean claimed;
    public int sourceType;
    public int rewardType;
    /**
     * Handle of the latest claim request, kept so the dialog's cancel callback can stop it; null
     * until the first claim.
     */
    private PluginRely.HttpChannelContainer httpContainer;

    /**
     * Posts the callback to the UI thread; a null listener is checked inside the runnable and
     * skipped.
     */
    private void notifyCallback(final ClaimListener listener) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClaimed(BookPushClaimer.this);
                }
            }
        });
    }

    public void claim(final ClaimListener listener) {
        if (claimed) {
            return;
        }
        //显示等待框
        PluginRely.showProgressDialog("领取中...", new PluginRely.IPluginOnDialogEventListener() {
            @Override
            public void onCancel(Object obj) {
                if (httpContainer != null) {
                    httpContainer.cancel();
                }
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("taskId", String.valueOf(taskId)); //推荐书任务id
        params.put("bookId", bookId); //书ID
        params.put("usr", Account.getInstance().getUserName());
        // Signing sees taskId, bookId and usr; type is added to the map only after this call.
        BaseAccountHandler.addSignatureHash(params);
        params.put("type", String.valueOf(rewardType)); //奖励类型

        String url = URL.URL_GOLD_RECOMMEND_BOOK_PUSH;
        url += QueryStringBuilder.buildQuery(params, "usr");
        url = PluginRely.appendURLParam(PluginRely.appendURLParam(url));

        httpContainer = PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object msgObj, Object... objects) {
                // Event 0 is handled as a network failure and 5 as a completed response; any other
                // event does nothing here.
                switch (event) {
                    case 0:
                        PluginRely.hideProgressDialog();
                        PluginRely.showToast("领取失败，网络错误");
                        break;
                    case 5:
                        PluginRely.hideProgressDialog();
                        String result = String.valueOf(msgObj);
                        try {
                            JSONObject json = new JSONObject(result);
                            // A missing code defaults to -1, so such a body counts as a failure
                            // and shows the server's msg, which is empty if absent.
                            int code = json.optInt("code", -1);
                            if (code != 0) {
                                PluginRely.showToast(json.optString("msg"));
                            } else {
                                claimed = true;
                                notifyCallback(listener);
                            }
                        } catch (JSONException ignored) {
                            PluginRely.showToast("领取失败，网络错误");
                        }
                        break;
                }
            }
        }, null);
    }

    public interface ClaimListener {
        void onClaimed(BookPushClaimer claimer);
    }
}
