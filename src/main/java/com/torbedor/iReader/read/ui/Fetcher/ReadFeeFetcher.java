/*
 * Fetches fee information for one chapter of a book and spreads the response out: a FeeInfo to the
 * listener, optional gold-reading and first-read task data, and VIP fields saved to SPHelper and
 * the A/B-test event map. fetchReadFee builds a request whose bid and usr parameters are signed.
 * On a zero code it posts onFeeInfo, then runs handleTaskInfo and saveVipInfo on the thread that
 * delivered the response. A non-zero code posts onFail. An empty book id or an invalid network
 * ends the call without any callback.
 */
package com.torbedor.iReader.read.ui.Fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.task.gold.task.GoldPushTask;
import com.torbedor.iReader.task.BookPushClaimer;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadFeeFetcher {

    /**
     * Reads two separate task blocks from the body. Each block found posts its own UI-thread
     * callback, so one response can produce zero, one or two task callbacks.
     */
    private void handleTaskInfo(final String bookId, JSONObject body, final ReadFeeListener listener) {
        if (body == null) {
            return;
        }

        //处理阅读任务数据
        JSONObject taskInfo = body.optJSONObject("bookTask");
        if (taskInfo != null) {
            LOG.E("PushBookTiming", taskInfo.toString());
            // Gold task data is built only when isJoin is true and an info object is present.
            // Missing numeric fields become 0 through optInt.
            boolean hasTask = taskInfo.optBoolean("isJoin");
            if (hasTask) { //有任务
                JSONObject info = taskInfo.optJSONObject("info");
                if (info != null) {
                    final GoldPushTask goldTaskInfo = new GoldPushTask();
                    String todayTaskId = info.optString("taskId");
                    int coin = info.optInt("coin");
                    int readTime = info.optInt("readTime");//已经阅读时长
                    goldTaskInfo.setTaskId(todayTaskId);
                    goldTaskInfo.setCoin(coin);
                    goldTaskInfo.setReadTime(readTime);

                    //回调任务数据
                    postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGoldTask(goldTaskInfo);
                            }
                        }
                    });
                }
            }
        }

        // has() is also true for a key holding JSON null. optJSONObject then returns null, which
        // the next check catches.
        if (body.has("firstReadTask")) {
            //处理首次阅读本书任务
            JSONObject bookTaskJson = body.optJSONObject("firstReadTask");
            if (bookTaskJson == null) {
                return;
            }
            // Fields are copied under other names: incrId to taskId, type to rewardType, coin to
            // priority, name to title, showName to sourceName, desc to extraInfo.
            final BookPushClaimer claimer = new BookPushClaimer();
            claimer.taskId = bookTaskJson.optInt("incrId"); //任务id
            claimer.rewardType = bookTaskJson.optInt("type");
            claimer.priority = bookTaskJson.optInt("coin"); //金币数量显示值
            claimer.title = bookTaskJson.optString("name");
            claimer.sourceName = bookTaskJson.optString("showName");
            claimer.extraInfo = bookTaskJson.optString("desc");
            claimer.bookId = bookId;
            postToUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onReadTask(claimer);
                    }
                }
            });
        }
    }

    /**
     * Each of the three VIP fields is written both to the A/B-test group event map and through
     * SPHelper under its own key. A missing field is stored as an empty string, the optString
     * default.
     */
    private void saveVipInfo(JSONObject body) {
        //保存vip字段和页面跳转信息
        if (body != null) {
            //vip字段
            String vipEntrance = body.optString("vipEntrance");
            ABTestUtil.putGroupEventMap("vipEntrance", vipEntrance);
            SPHelper.getInstance().setString("sp_key_user_group_vip_entrance",
                    vipEntrance);

            String vipExpire = body.optString("vipExpire");
            ABTestUtil.putGroupEventMap("vipExpire", vipExpire);
            SPHelper.getInstance().setString("sp_key_user_group_vip_expire",
                    vipExpire);
            String vipPage = body.optString("vipPage");
            ABTestUtil.putGroupEventMap("vipPage", vipPage);
            SPHelper.getInstance().setString("sp_key_user_group_vip_page", vipPage);
        }

    }

    /**
     * Every listener call in this class is routed through here so it runs on the UI thread. A null
     * runnable is ignored.
     */
    private void postToUiThread(Runnable runnable) {
        if (runnable != null) {
            IreaderApplication.getInstance().runOnUiThread(runnable);
        }
    }

    public void fetchReadFee(final String bookId, String chapterId, final ReadFeeListener listener) {
        if (TextUtils.isEmpty(bookId)) {
            LOG.I("gzgz", "书籍id为空");
            return;
        }
        if (NetUtil.isNetInvalid()) {
            return;
        }

        // chapterId goes straight onto the base URL, while bid and usr travel in the map that is
        // signed below.
        String url = URL.URL_READ_FEE_INFO + "&chapterId=" + chapterId;
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("bid", bookId);
        paramMap.put("usr", Account.getInstance().getUserName());
        // Signing happens after both entries are in the map, so both are covered.
        BaseAccountHandler.addSignatureHash(paramMap);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                // Only event 5 with non-empty text is processed. Any other event ends without a
                // listener call.
                if (what == 5) {
                    String json = (String) msg;
                    if (!STR.isEmptyNull(json)) {
                        try {
                            JSONObject json2 = new JSONObject(json);
                            // A missing code field reads as 0 through the optInt default, unlike
                            // the -1 defaults used for the fee fields below.
                            int code = json2.optInt("code");
                            JSONObject body = json2.optJSONObject("body");

                            if (code == 0) {
                                FeeInfo feeInfo = new FeeInfo();
                                // Defaults when fields are absent: isAsset and isFree false,
                                // feeUnit -1, sex a fixed fallback label, and unlock type -1 when
                                // isShortStory is missing.
                                feeInfo.isAsset = body.optBoolean("isAsset", false);
                                feeInfo.isFree = body.optBoolean("isFree", false);
                                feeInfo.feeUnit = body.optInt("feeUnit", -1);
                                feeInfo.sex = body.optString("sex", "综合");
                                feeInfo.setUnlockType(body.optInt("isShortStory", -1));
                                final String chapterEndConf = body.optString("chapterEndConf", "");
                                // The chapter-end config string is cached per book id through
                                // FeeInfo before the fee callback is posted. An absent value is
                                // cached as an empty string.
                                feeInfo.cacheChapterEndConf(bookId, chapterEndConf);
                                JSONObject pageContentJson = body.optJSONObject("pageContent");
                                if (pageContentJson != null) {
                                    String category = pageContentJson.optString("category");
                                    String label = pageContentJson.optString("label");
                                    feeInfo.pageContent = new FeeInfo.PageContent(category, label);
                                }
                                final FeeInfo finalFeeInfo = feeInfo;
                                // onFeeInfo is posted before task and VIP handling, and those
                                // steps continue on the current thread without waiting for the
                                // callback.
                                postToUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onFeeInfo(finalFeeInfo);
                                        }
                                    }
                                });
                                //=============任务系统status==================
                                handleTaskInfo(bookId, body, listener);
                                //=============任务系统status结束==================
                                //=============会员===================
                                saveVipInfo(body);

                            } else {
                                postToUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onFail();
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // Exceptions are only logged. Callbacks already posted before the
                            // exception still run.
                            LOG.e(e);
                        }
                    }
                }
            }
        });
        // Standard parameters are added by appendURLParamNoSign, then the signed map is appended
        // after an ampersand.
        String url2 = URL.appendURLParamNoSign(url);
        url2 = url2 + "&" + Util.getUrledParamStr(paramMap);
        ch.getUrlString(url2);
    }

    /**
     * 阅读计费-书籍内容区域网络请求-监听器
     */
    public interface ReadFeeListener {
        public void onFeeInfo(final FeeInfo feeInfo);

        /**
         * onReadTask and onGoldTask can each follow onFeeInfo for the same response, or never be
         * called, depending on which task blocks the body holds.
         */
        public void onReadTask(BookPushClaimer claimer);

        public void onGoldTask(GoldPushTask goldTaskInfo);

        public void onFail();
    }
}
