/*
 * Decides VIP, ad-free and listening-time rights from server replies cached in preferences. Each
 * expiry check compares a stored expiry against server-or-phone time at the moment of the check.
 * requestPrivilege fetches a reply, and parseResponse stores the status, expiry, order page links,
 * ad-free expiry, daily gift minutes, listening balance and unlock expiry. An account switch
 * clears that state and fetches again. During playback the balance is consumed lazily:
 * playStartTime marks when counting began, getListenDuration subtracts the elapsed time on read,
 * and stopCounting writes the reduced balance back.
 */
package com.torbedor.iReader.privilege;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceRouter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 会员特权与听书时长。
 * 本地只保存服务端的应答（会员状态和到期时间、免广告到期时间、听书时长）；是否有特权每次都按到期时间和
 * 当前时间判断，到期即失效。refresh 向服务端重新查询；账号变化时清掉本地状态重新查询。
 * 解锁时长（看广告墙得到）由 PrivilegeManager2 保存。
 */
public class PrivilegeManager {

    private static final String TAG = "privilege";

    /** 查询特权 */
    private static final String URL_PRIVILEGE = URL.URL_BASE_PHP + "/zyapi/vip/privilege";
    /** 领取每日赠送的听书时长 */
    private static final String URL_DAILY_GIVE = URL.URL_BASE_PHP + "/zyapi/vip/dailyGive";

    /**
     * updatePayload acts on a playback payload only when its first element equals this key.
     */
    private static final String PAYLOAD_COUNT_DOWN = "payload_update_unlock_time_count_down_status";
    /** 播放中 */
    private static final int PLAY_STATE_PLAYING = 3;

    /**
     * The ad-free expiry is stored in seconds, like the reply's noAdExpire field, and is
     * multiplied by 1000 when compared.
     */
    private static final String KEY_NO_AD_EXPIRE = "key_privilege_" + PrivilegeConstants.NO_AD_TIME;
    /**
     * Remaining free listening time in milliseconds, not counting any playback still being
     * counted.
     */
    private static final String KEY_LISTEN_DURATION = "key_privilege_listen_duration_ms";
    /**
     * The daily gift size in minutes from the last reply, and the millisecond time of the last
     * successful claim. canGiveDailyDuration reads both.
     */
    private static final String KEY_DAILY_GIVE_MINUTES = "key_privilege_daily_give_minutes";
    private static final String KEY_DAILY_GIVE_DATE = "key_privilege_daily_give_date";

    /**
     * volatile so that the double-checked getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile PrivilegeManager instance;

    /**
     * Posts onNotGiven to the main thread, whichever thread delivers the HTTP event.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the ad-unlock expiry. parseResponse feeds it and clearLocal empties it.
     */
    private final PrivilegeManager2 unlockManager = new PrivilegeManager2();
    /**
     * The request in flight, kept so that a newer request can cancel it.
     */
    private HttpChannel channel;
    /** 开始消耗听书时长的时间，0 为未在播放 */
    private long playStartTime;

    /**
     * Never vetoes a switch. After a switch the previous account's rights are wiped before the new
     * account is queried, so checks made before the reply arrives report no rights.
     */
    private final IAccountChangeCallback accountCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
            return true;
        }

        @Override
        public boolean onAfterAccountChange(String oldUserName, String newUserName) {
            clearLocal();
            requestPrivilege();
            return true;
        }
    };

    private PrivilegeManager() {
        // Registration happens once, when the singleton is built.
        Account.getInstance().addAccountChangeCallback(accountCallback);
    }

    public static PrivilegeManager getInstance() {
        if (instance == null) {
            synchronized (PrivilegeManager.class) {
                if (instance == null) {
                    instance = new PrivilegeManager();
                }
            }
        }
        return instance;
    }

    public static PrivilegeManager getInstance2() {
        return getInstance();
    }

    /*---------------------------------- 会员 ----------------------------------*/

    private static long now() {
        // Every expiry check shares this one clock source.
        return Util.getServerTimeOrPhoneTime();
    }

    /** 会员到期时间（毫秒），没有时为 0 */
    public long getExpireTime() {
        // The stamp is stored in seconds, so "120" becomes 120000 ms. An empty or non-numeric
        // stamp counts as no expiry, which is 0.
        try {
            String stamp = PrivilegeStorage.getExpireStamp();
            return TextUtils.isEmpty(stamp) ? 0 : Long.parseLong(stamp) * 1000L;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 只看本地保存的服务端应答：状态为有效且未到期
     */
    public boolean checkLocalPrivilege(boolean refresh) {
        // Both conditions are required. An active status with a past expiry, or a future expiry
        // with any other status, both read as no privilege.
        return PrivilegeStorage.getStatus() == PrivilegeConstants.STATUS_ACTIVE && getExpireTime() > now();
    }

    /**
     * @param refresh 同时向服务端重新查询（结果下次生效）
     */
    public boolean checkPrivilege(boolean refresh) {
        // The request is asynchronous, so this call still answers from the old local state.
        if (refresh) {
            requestPrivilege();
        }
        return checkLocalPrivilege(false);
    }

    public boolean hasPrivilege() {
        return checkPrivilege(false);
    }

    public boolean hasPrivilege(boolean refresh) {
        return checkPrivilege(refresh);
    }

    /**
     * @param includeUnlock 看广告解锁的时长也算
     */
    public boolean hasPrivilege(boolean refresh, boolean includeUnlock) {
        // Unlock time counts only when includeUnlock is set and only while some of it remains.
        return checkPrivilege(refresh) || (includeUnlock && getUnlockRemainingMs() > 0);
    }

    public boolean hasDownloadPrivilege(boolean refresh, boolean includeUnlock) {
        return hasPrivilege(refresh, includeUnlock);
    }

    /**
     * This wrapper and the following ones all resolve to checkPrivilege with the given refresh
     * flag.
     */
    public boolean hasVipPrivilege(boolean refresh) {
        return checkPrivilege(refresh);
    }

    public boolean isVip() {
        return checkPrivilege(false);
    }

    public boolean isVip(boolean refresh) {
        return checkPrivilege(refresh);
    }

    public boolean isEnabled(boolean refresh) {
        return checkPrivilege(refresh);
    }

    public boolean isVipActive(boolean refresh) {
        return checkPrivilege(refresh);
    }

    public boolean isPrivilegeActive(boolean refresh) {
        return checkPrivilege(refresh);
    }

    /** 开通过会员，现已到期 */
    public boolean isServerVipOver() {
        // True for a positive expiry that no longer grants privilege, either because it has passed
        // or because the stored status is not active.
        return getExpireTime() > 0 && !checkLocalPrivilege(false);
    }

    /** 免广告：会员或免广告未到期 */
    public boolean hasNoAdPrivilege() {
        // True for an active VIP, or for a stored ad-free expiry (in seconds) that is still ahead
        // of now.
        return checkLocalPrivilege(false) || SPHelper.getInstance().getLong(KEY_NO_AD_EXPIRE, 0L) * 1000L > now();
    }

    /*---------------------------------- 听书时长 ----------------------------------*/

    /** 看广告解锁的剩余时间（毫秒） */
    public long getUnlockRemainingMs() {
        // The unlock expiry is in seconds. A missing or past expiry gives 0 rather than a negative
        // remainder.
        long left = unlockManager.getExpireTime() * 1000L - now();
        return left > 0 ? left : 0;
    }

    public long getUnlockedDurationMillis() {
        return getUnlockRemainingMs();
    }

    /** 剩余的免费听书时长（毫秒），播放中的部分已扣除 */
    public synchronized long getListenDuration() {
        // Returns the stored balance minus the time played since counting began. For 600000 ms
        // stored and 120000 ms of playback it returns 480000, and it never goes below 0.
        long duration = SPHelper.getInstance().getLong(KEY_LISTEN_DURATION, 0L);
        if (playStartTime > 0) {
            duration -= System.currentTimeMillis() - playStartTime;
        }
        return duration > 0 ? duration : 0;
    }

    public long getRemainingDurationMs() {
        // Sums the free balance and the unlock remainder, so either source alone is enough to
        // allow listening.
        return getListenDuration() + getUnlockRemainingMs();
    }

    public long getRemainFreeTime() {
        return getRemainingDurationMs();
    }

    public boolean hasFreeDuration() {
        return getRemainingDurationMs() > 0;
    }

    public boolean hasListenTime() {
        // VIP overrides an exhausted balance.
        return checkLocalPrivilege(false) || hasFreeDuration();
    }

    /** 处于解锁时段 */
    public boolean isFreeListenActive() {
        return getUnlockRemainingMs() > 0;
    }

    /**
     * 加听书时长（看完激励视频后）
     *
     * @param save 是否保存
     */
    public synchronized void addListenDuration(boolean save, int minutes) {
        // Zero or negative minutes change nothing. 30 minutes adds 1800000 ms to the stored
        // balance, which is written only when save is true.
        if (minutes <= 0) {
            return;
        }
        long duration = SPHelper.getInstance().getLong(KEY_LISTEN_DURATION, 0L) + minutes * 60000L;
        if (save) {
            SPHelper.getInstance().setLong(KEY_LISTEN_DURATION, duration);
        }
    }

    /** 播放中扣除听书时长（会员、解锁时段内不扣） */
    public void updatePayload(ArrayList<String> payload) {
        // Expects [key, playState]. Shorter lists and other keys are ignored.
        if (payload == null || payload.size() < 2 || !PAYLOAD_COUNT_DOWN.equals(payload.get(0))) {
            return;
        }
        boolean playing = String.valueOf(PLAY_STATE_PLAYING).equals(payload.get(1));
        synchronized (this) {
            // Whatever the new state, the running count is settled first, so elapsed time is
            // charged exactly once.
            stopCounting();
            // Counting restarts only when playing without VIP and outside an unlock window, so
            // those two consume no balance.
            if (playing && !checkLocalPrivilege(false) && getUnlockRemainingMs() <= 0) {
                playStartTime = System.currentTimeMillis();
            }
        }
    }

    public void notifyPayload(ArrayList<String> payload) {
        updatePayload(payload);
    }

    private void stopCounting() {
        if (playStartTime > 0) {
            // The reduced balance has to be read before playStartTime is cleared, because
            // getListenDuration subtracts elapsed time only while it is set.
            long left = getListenDuration();
            playStartTime = 0;
            SPHelper.getInstance().setLong(KEY_LISTEN_DURATION, left);
        }
    }

    /** 听书走的是哪种权益 */
    public String getTtsPath() {
        // Order matters: VIP wins over unlock time, and unlock time wins over the free balance.
        if (checkLocalPrivilege(false)) {
            return "vip";
        } else if (getUnlockRemainingMs() > 0) {
            return "unlock";
        } else if (getListenDuration() > 0) {
            return "free";
        }
        return "none";
    }

    /** 赠送时长用完，向服务端同步 */
    public void onGiftTimeExhausted() {
        synchronized (this) {
            // The running count is settled before the server is asked, so the stored balance
            // reflects the playback so far.
            stopCounting();
        }
        requestPrivilege();
    }

    /** 广告墙看完，服务端记下奖励后重新查询 */
    public void onAdWallRewarded() {
        requestPrivilege();
    }

    /** 今天还能领每日赠送（服务端配置了赠送且今天没领过，当前没有时长） */
    public boolean canGiveDailyDuration() {
        int minutes = SPHelper.getInstance().getInt(KEY_DAILY_GIVE_MINUTES, 0);
        long lastDate = SPHelper.getInstance().getLong(KEY_DAILY_GIVE_DATE, 0L);
        // With 15 gift minutes, no listening rights and the last claim on an earlier day, this
        // returns true. A claim earlier today, or 0 minutes, makes it false.
        return minutes > 0 && !hasListenTime() && (lastDate == 0 || !DATE.isSameDayOfMillis(lastDate, now()));
    }

    /**
     * 每日赠送弹窗：确认后向服务端领取；取消或领取失败时执行 onNotGiven
     */
    public void showDailyGiveDialog(Activity activity, final Runnable onNotGiven) {
        // The minutes shown come from the last privilege reply.
        final int minutes = SPHelper.getInstance().getInt(KEY_DAILY_GIVE_MINUTES, 0);
        APP.showDialog("每日赠送", "今日可免费领取" + minutes + "分钟听书时长", R.array.alert_btn_d, new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object data) {
                // 11 is the confirm button.
                if (eventCode == 11) {
                    requestDailyGive(onNotGiven);
                } else if (onNotGiven != null) {
                    onNotGiven.run();
                }
            }
        });
    }

    private void requestDailyGive(final Runnable onNotGiven) {
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                // A reply that parses as successful records the claim time. Any granted time
                // arrives through the fields that parseResponse stores.
                if (event == 5 && parseResponse((String) data)) {
                    SPHelper.getInstance().setLong(KEY_DAILY_GIVE_DATE, now());
                    return;
                }
                // Only events 0 and 5 reach onNotGiven, and an event 5 whose reply fails to parse
                // counts as not given.
                if ((event == 0 || event == 5) && onNotGiven != null) {
                    handler.post(onNotGiven);
                }
            }
        });
        ch.getUrlString(URL.appendURLParam(URL_DAILY_GIVE));
    }

    /*---------------------------------- 开通页 ----------------------------------*/

    /**
     * 打开会员开通页
     *
     * @param from        来源
     * @param half        半屏页
     * @param requestCode 请求码（小于等于 0 为不需要结果）
     * @param bundle      event_source_detail 等
     */
    public void showPrivilegePage(int from, boolean half, int requestCode, Bundle bundle) {
        // Order links from the server take precedence. The constants are used only when the reply
        // gave none.
        String url = half ? PrivilegeStorage.getHalfScreenOrderUrl() : PrivilegeStorage.getFullScreenOrderUrl();
        if (TextUtils.isEmpty(url)) {
            url = half ? PrivilegeConstants.VIP_PAGE_HALF_URL : PrivilegeConstants.VIP_PAGE_FULL_URL;
        }
        String source = bundle == null ? null : bundle.getString(PrivilegeConstants.KEY_EVENT_SOURCE);
        if (!TextUtils.isEmpty(source)) {
            // Appends with "&" when the link already has a query, and with "?" otherwise. For
            // ".../vip?a=1" and source "shelf" the result is ".../vip?a=1&source_detail=shelf".
            url += (url.contains("?") ? "&" : "?") + "source_detail=" + source;
        }
        EntranceRouter.startUrl(URL.appendURLParamNoSign(url));
    }

    /**
     * This method and the next three forward unchanged to showPrivilegePage.
     */
    public void showPrivilegeDialog(int from, boolean half, int requestCode, Bundle bundle) {
        showPrivilegePage(from, half, requestCode, bundle);
    }

    public void openVip(int from, boolean half, int requestCode, Bundle bundle) {
        showPrivilegePage(from, half, requestCode, bundle);
    }

    public void openVipPage(int from, boolean half, int requestCode, Bundle bundle) {
        showPrivilegePage(from, half, requestCode, bundle);
    }

    public void jumpToVipPage(int from, boolean half, int requestCode, Bundle bundle) {
        showPrivilegePage(from, half, requestCode, bundle);
    }

    /*---------------------------------- 服务端 ----------------------------------*/

    public void refresh() {
        // Like refreshPrivilege and refreshState, this only starts requestPrivilege.
        requestPrivilege();
    }

    public void refreshPrivilege() {
        requestPrivilege();
    }

    public void refreshState() {
        requestPrivilege();
    }

    /**
     * 向服务端查询当前账号的特权；应答到达后更新本地状态
     */
    public synchronized void requestPrivilege() {
        // Without a signed-in user name there is nothing to query, and the stored state is left as
        // it is.
        if (!Account.getInstance().hasUserName()) {
            return;
        }
        // Only the newest request may write results, so an older request still running is
        // cancelled.
        if (channel != null) {
            channel.cancel();
        }
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                if (event == 5) {
                    parseResponse((String) data);
                } else if (event == 0) {
                    LOG.D(TAG, "request privilege failed");
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_PRIVILEGE));
    }

    /**
     * {"code":0,"body":{"vipType":1,"vipExpire":秒,"expireDate":"...","url":"...","halfScreenUrl":"...",
     * "unlockExpire":秒,"noAdExpire":秒,"listenDuration":毫秒,"dailyGiveMinutes":分钟}}
     */
    private boolean parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-zero code is rejected before anything is written.
            if (json.optInt("code", -1) != 0) {
                return false;
            }
            JSONObject body = json.optJSONObject("body");
            PrivilegeData data = PrivilegeData.fromJson(body);
            if (data == null) {
                return false;
            }
            LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "特权信息：" + data);
            // Any status other than active is stored as none.
            PrivilegeStorage.setStatus(data.getStatus() == PrivilegeConstants.STATUS_ACTIVE
                    ? PrivilegeConstants.STATUS_ACTIVE : PrivilegeConstants.STATUS_NONE);
            PrivilegeStorage.setExpireStamp(String.valueOf(data.getExpireTime()));
            PrivilegeStorage.setExpireDate(data.getExpireDate());
            PrivilegeStorage.setFullScreenOrderUrl(data.getFullScreenUrl());
            PrivilegeStorage.setHalfScreenOrderUrl(data.getHalfScreenUrl());
            SPHelper sp = SPHelper.getInstance();
            // A missing field resets the ad-free expiry and the gift minutes to 0. The listening
            // balance is replaced only when the reply contains it.
            sp.setLong(KEY_NO_AD_EXPIRE, body.optLong("noAdExpire", 0L));
            sp.setInt(KEY_DAILY_GIVE_MINUTES, body.optInt("dailyGiveMinutes", 0));
            if (body.has("listenDuration")) {
                synchronized (this) {
                    // A running count restarts from now, so the new balance is not charged for
                    // playback that came before the reply. A negative balance is stored as 0.
                    playStartTime = playStartTime > 0 ? System.currentTimeMillis() : 0;
                    sp.setLong(KEY_LISTEN_DURATION, Math.max(0L, body.optLong("listenDuration")));
                }
            }
            PrivilegeData unlock = new PrivilegeData();
            // Unlock data is always passed on, with -1 when the reply has no unlockExpire.
            unlock.setExpireTime(body.optLong("unlockExpire", -1L));
            unlock.setExpireDate(body.optString("unlockExpireDate", ""));
            unlockManager.updatePrivilege(unlock);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    private void clearLocal() {
        synchronized (this) {
            // Counting stops without charging the elapsed time, because the balance is zeroed
            // below anyway.
            playStartTime = 0;
        }
        PrivilegeStorage.setStatus(PrivilegeConstants.STATUS_NONE);
        PrivilegeStorage.setExpireStamp("");
        PrivilegeStorage.setExpireDate("");
        SPHelper sp = SPHelper.getInstance();
        sp.setLong(KEY_NO_AD_EXPIRE, 0L);
        sp.setLong(KEY_LISTEN_DURATION, 0L);
        sp.setInt(KEY_DAILY_GIVE_MINUTES, 0);
        unlockManager.clear();
    }
}
