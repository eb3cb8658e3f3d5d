/*
 * Keeps a queue of fee requests keyed by string, starts at most one at a time on a background
 * HandlerThread, and routes each result back to the requesting listener and to registered
 * listeners. Callers enqueue through requestFee, requestSingleFee, requestFeeWithFlag or
 * enqueueFee. Each of these sets playKey to the new task's key and calls startNextFee, which posts
 * a ChapListCallback for the first task in comparator order. Results arrive through onFeeSuccess,
 * onFeeFailed and onFeeCancel, which post to the main looper, remove the task, start the next one,
 * and report only results that isCurrentPlayFee accepts. When payment or login is needed,
 * scheduleOrderJump and scheduleLoginJump either open the screen now or save a pendingBundle,
 * which restorePendingAction replays once the player reports the same book and chapter.
 */
package com.dj.cihuai.club;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.dj.cihuai.R;
import com.dj.cihuai.listener.ActionListener;
import com.dj.cihuai.stat.StatHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.download.logic.AlbumAssetManager;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.media.PlayerController2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClubFeeHelper {

    public static final String TAG = "ClubFeeHelper";
    /**
     * Key of the request whose results get reported. It is set by setPlayKey, enqueueFee and
     * restorePendingAction, and compared in isCurrentPlayFee and isPlayKey.
     */
    private volatile String playKey;
    /**
     * Queued tasks by task key. Insertion order is kept, but startNextFee picks by
     * DownloadTaskComparator, not by that order. The result callbacks change it only from the main
     * looper.
     */
    private Map<String, DownloadTask> feeRequests;
    /**
     * Deferred payment or login jump saved by scheduleOrderJump or LoginJumpTask. It holds
     * function, key, needPlayerReusme and chapterId, plus orderURL and feeInfo for jumpOrder;
     * restorePendingAction replays and clears it.
     */
    public Bundle pendingBundle;
    private Handler mainHandler;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private ChapListCallback currentTask;
    /**
     * Read by scheduleOrderJump: when false, a deferred order jump is saved even when the fee
     * screen is not showing.
     */
    private boolean playerMode;
    private boolean playing;//是否播放中，通过restorePendingAction方法传进来
    private boolean active;//通过restorePendingAction方法置为true，reset方法置为false
    private int bookId;//通过restorePendingAction方法传进来
    private int chapterIndex;
    /**
     * Extra listeners notified after a task's own listener; guarded by the instance monitor
     * through the synchronized add, remove and notify methods.
     */
    private Set<ActionListener<DownloadTaskBundle>> listeners;

    private ClubFeeHelper() {
        lock = new Object();
        listeners = new HashSet<>();
        feeRequests = new LinkedHashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        // Started once here; workerHandler posts ChapListCallback runnables onto this looper, so
        // requests run off the main thread.
        workerThread = new HandlerThread("请求订单线程");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Created eagerly when the class loads, which also starts the worker thread.
     */
    private static ClubFeeHelper INSTANCE = new ClubFeeHelper();

    public static ClubFeeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * When the new request type is playable, drops every queued playable task, including one
     * already marked in flight, so only the newest playable request remains. Non-playable types
     * leave the queue untouched.
     */
    private void clearPendingForType(int type) {
        if (DownloadTask.isPlayable(type)) {
            Iterator<String> it = feeRequests.keySet().iterator();
            while (it.hasNext()) {
                final String key = it.next();
                if (DownloadTask.isPlayable(feeRequests.get(key).action)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Sorts a copy of the queue and looks only at the first task: the loop breaks on every path,
     * so at most one task starts per call. mediaId doubles as an in-flight flag. A first task
     * already at 1 blocks new starts unless it is a batch task, in which case it is posted again.
     */
    private void startNextFee() {
        List<DownloadTask> values = new ArrayList<>(feeRequests.values());
        Collections.sort(values, new DownloadTaskComparator());
        for (DownloadTask nn : values) {
            if (nn == null) break;
            //	如果处于请求中的订单，不再请求其他订单,除非它是可批量订阅的
            if (nn.mediaId == 1 && !nn.isBatch) {
                break;
            }
            LOG.D(TAG, "start:" + nn.key);
            // Marked before posting so the next call sees this task as in flight.
            nn.mediaId = 1;
            //	启动新任务
            currentTask = new ChapListCallback(nn);
            workerHandler.post(currentTask);

            break;

        }
    }

    /**
     * Returns true when the helper is inactive or the task is not for the book and index last
     * given to restorePendingAction. For a matching task it returns true only when the player is
     * not playing and the action is 1, 7 or 8. Example: active, book 12, index 3, not playing, and
     * an action-8 task for 12/3 gives true. Callers save a pending jump instead of acting when
     * this is true.
     */
    final boolean needsAuthCheck(DownloadTask task) {
        if (!active || task.bookId != bookId || task.batchIndex != chapterIndex) {
            return true;
        }
        return !playing && (task.action == 1
                || task.action == 8
                || task.action == 7);
    }

    private synchronized void notifyActionFailed(DownloadTaskBundle downloadTaskBundle) {
        for (ActionListener<DownloadTaskBundle> listener : listeners) {
            listener.onActionFailed(downloadTaskBundle);
        }
    }

    private synchronized void notifyActionCancel(DownloadTaskBundle downloadTaskBundle) {
        for (ActionListener<DownloadTaskBundle> listener : listeners) {
            listener.onActionCancel(downloadTaskBundle);
        }
    }

    /**
     * Drops every queued task with action 4, the kind queueDownloadFee adds.
     */
    final void removeRetryFees() {
        Iterator<DownloadTask> it = feeRequests.values().iterator();
        while (it.hasNext()) {
            if (it.next().action == 4) it.remove();
        }
    }

    /**
     * Removes the given task's key and every other queued task with the same action; for action 5,
     * only those for the same book. Example: cancelling an action-5 task for book 12 removes other
     * action-5 tasks for book 12 but keeps one for book 13. Only removed action-5 tasks get
     * onActionCancel on their own listener.
     */
    private void cancelMatchingFees(DownloadTask task) {
        if (task == null) return;
        final DownloadTask target = task;
        feeRequests.remove(target.key);
        Iterator<DownloadTask> it = feeRequests.values().iterator();
        while (it.hasNext()) {
            DownloadTask download = it.next();
            if (download.action == target.action && (download.action != 5 || target.bookId == download.bookId)) {
                //	无需所有:同一书＋同一动作

                it.remove();
                if (download.listener != null) {
                    DownloadTaskBundle bundle = new DownloadTaskBundle();
                    bundle.bookId = download.bookId;
                    bundle.chapterIds = download.chapterIds;

                    if(download.action==0x05) {
                        download.listener.onActionCancel(bundle);
                    }
                }

            }
        }
    }

    private boolean matchesBookId(String key, int bookId) {
        synchronized (lock) {
            try {
                // Compares the text before the first underscore with bookId: "12_34_play" matches
                // 12. A null key throws inside the try, so the method returns false.
                String idPart = key.split("_")[0];
                return idPart.equals(bookId + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * A null task fails. Action-5 tasks pass, and so does any task while playKey contains "_down"
     * or "batch". Otherwise action 8 passes only for the current book and index while playing,
     * action 4 fails, and every other action passes only when its key equals playKey.
     */
    final boolean isCurrentPlayFee(DownloadTask task) {
        if (task == null) {
            return false;
        }
        if (task.action == 5 || playKey.contains("_down") || playKey.contains("batch")) {
            return true;
        }

        if (task.action == 8) {
            return task.bookId == bookId && task.batchIndex == chapterIndex && playing;
        }

        if (task.action == 4) return false;

        return isPlayKey(task.key);
    }

    /**
     * Returns the removed task, or null for an empty key or a key that is not queued.
     */
    final DownloadTask removeFee(String key) {
        if (STR.isEmpty(key)) {
            return null;
        }
        return feeRequests.remove(key);
    }

    private boolean isPlayKey(String key) {
        boolean var;
        synchronized (lock) {
            var = key.equals(playKey);
        }
        return var;
    }

    /**
     * Enqueues without the single flag; see enqueueFee.
     */
    public void requestFee(int mediaId, int priority, ArrayList<Integer> chapterIds, String playKey, int type, boolean isBatch, int chapterIndex, ActionListener<DownloadTaskBundle> callback) {
        enqueueFee(mediaId, priority, chapterIds, playKey, type, isBatch, chapterIndex, callback, false);
    }

    public void onFeeFailed(final String key, final Exception error) {
        LOG.D(TAG, "onFail:" + key);
        // The task is removed and the next one started before the isCurrentPlayFee check, so a
        // stale result still frees the queue but reaches no listener.
        mainHandler.post(new Runnable() {
            public void run() {
                DownloadTask task = removeFee(key);

                startNextFee();
                if (!isCurrentPlayFee(task)) return;

                if (task != null && task.listener != null) {

                    DownloadTaskBundle bundle = null;

                    bundle = new DownloadTaskBundle();
                    bundle.bookId = task.bookId;
                    bundle.chapterIds = task.chapterIds;
                    // priority carries the task's batchIndex here and in the other result paths.
                    bundle.priority = task.batchIndex;
                    bundle.error = error;

                    ActionCallback listener;
                    listener = task.listener;

                    if (listener != null) {
                        // The task's own listener hears first, then every registered listener gets
                        // the same bundle.
                        listener.onActionFailed(bundle);
                        notifyActionFailed(bundle);
                    }
                }
            }
        });
    }

    /**
     * Clears earlier action-4 tasks, then queues one action-4 task for chapterId when the asset
     * store for batchIndex has no valid asset for that book and chapter. An existing task with the
     * same key is kept. Nothing is started here; enqueueFee calls startNextFee right after calling
     * this.
     */
    public void queueDownloadFee(int batchIndex, int bookId, int chapterId, String playKey) {
        removeRetryFees();

        if (chapterId > 0) {
            AlbumAssetBean asset = AlbumAssetManager.getInstance().getStore(batchIndex).getAsset(bookId, chapterId);
            boolean ok = (asset != null && asset.isValid());
            if (!ok) {
                ArrayList<Integer> array = new ArrayList<>();
                array.add(chapterId);
                DownloadTask nn = new DownloadTask(batchIndex, false, bookId, array,
                        playKey, 4, null);
                if (!feeRequests.containsKey(nn.key)) {
                    feeRequests.put(nn.key, nn);
                }
            }
        }
    }

    public void clearPendingBundle() {
        pendingBundle = null;
    }

    public void setPlayerMode(boolean playerMode) {
        this.playerMode = playerMode;
    }

    public synchronized void removeListener(ActionListener<DownloadTaskBundle> listener) {
        listeners.remove(listener);
    }

    /**
     * For book 12, chapter 34 this gives "12_34_play", the form matchesBookId parses.
     */
    public void setPlayKey(int bookId, int chapterId) {
        playKey = bookId + "_" + chapterId + "_play";
    }

    /**
     * After this, needsAuthCheck returns true for every task, and isActiveForBook returns false,
     * until restorePendingAction runs again.
     */
    public void reset() {
        active = false;
        playing = false;
    }

    /**
     * Records the player's current book, chapter index and playing state. It then replays a saved
     * jump only when the key belongs to bookId, no resume is waiting on stopped playback, and the
     * saved chapterId equals chapterId. Early returns keep pendingBundle for a later call.
     */
    public void restorePendingAction(int bookId, int chapterId, int chapterIndex, boolean isPlaying) {
        active = true;
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.playing = isPlaying;

        if (pendingBundle == null) return;

        String function = pendingBundle.getString("function");
        String key = pendingBundle.getString("key");
        boolean needPlayerReusme = pendingBundle.getBoolean("needPlayerReusme");
        int oldChapterId = pendingBundle.getInt("chapterId");

        if (!matchesBookId(key, bookId)) {
            return;
        }

        // Reduces to needPlayerReusme && !isPlaying: a jump saved for an action-8 task waits until
        // playback is on.
        if (needPlayerReusme && !(needPlayerReusme && isPlaying)) {
            return;//如果是播放情况下并不是播放界面则不需要处理
        }

        if (chapterId != oldChapterId) {
            return;//如果不是一章则不处理
        }

        // Points playKey at the saved task so that isCurrentPlayFee accepts it in the jump
        // scheduled below.
        playKey = key;
        // If the task has already left the queue, nothing is replayed, but the bundle is still
        // dropped.
        DownloadTask task = feeRequests.get(key);
        if (task != null) {
            if ("jumpOrder".equals(function)) {
                String orderURL = pendingBundle.getString("orderURL");
                String feeInfo = pendingBundle.getString("feeInfo");
                scheduleOrderJump(task, orderURL, feeInfo);
            } else if ("jumpLogin".equals(function)) {
                scheduleLoginJump(task, null);
            }
        }
        pendingBundle = null;
    }

    /**
     * Used by matchesBookId and isPlayKey; assigned in the constructor.
     */
    private Object lock;

    /**
     * Reports a bought result straight to PluginRely.mClubFeeCallback on the UI thread. Unlike
     * onFeeSuccess, it leaves the queue unchanged and reads the task under playkey only to fill
     * priority, which is 0 when none is queued.
     */
    public synchronized void notifyCallbackSuccess(int folderId, String playkey, final String path, final String token, final String mediaType, boolean isForever, final Runnable onSuccess) {
        final DownloadTaskBundle bundle = new DownloadTaskBundle();
        bundle.bookId = folderId;
        bundle.chapterIds = new ArrayList<>();
        DownloadTask sk = null;
        if (!STR.isEmpty(playkey) && feeRequests.containsKey(playkey)) {
            sk = feeRequests.get(playkey);
        }
        bundle.priority = sk == null ? 0 : sk.batchIndex;
        bundle.mediaUrl = path;
        bundle.token = token;
        bundle.isBought = true;
        bundle.type = mediaType;
        bundle.isCacheAsset = false;
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                PluginRely.mClubFeeCallback.onActionSuccess(bundle);
            }
        });

    }

    public void onFeeSuccess(final String key, final String path, final String token, final String mediaType, final boolean isForever, final Runnable onSuccess, final boolean isCacheAsset, final int errCode, final int state) {
        LOG.D(TAG, "onSuccess:" + key);
        StatHelper.record("onFeeSuccess");
        // For a task that passes isCurrentPlayFee and has a listener, this runs in order: that
        // listener, a player fee refresh unless the listener is an AbstractDownloadListener, the
        // registered listeners, onSuccess, and then a shared-preferences mark. errCode and state
        // travel on as status and retryCount.
        mainHandler.post(new Runnable() {
            public void run() {
                DownloadTask task = removeFee(key);
                startNextFee();
                if(!isCurrentPlayFee(task)) return;
                DownloadTaskBundle bundle = null;
                if (task != null && task.listener != null) {

                    bundle = new DownloadTaskBundle();
                    bundle.bookId = task.bookId;
                    bundle.chapterIds = task.chapterIds;
                    bundle.priority = task.batchIndex;
                    bundle.mediaUrl = path;
                    bundle.token = token;
                    bundle.isBought = isForever;
                    bundle.type = mediaType;
                    bundle.isCacheAsset = isCacheAsset;
                    bundle.status = errCode;
                    bundle.retryCount = state;
                    ActionCallback listener;

                    listener = task.listener;
                    listener.onActionSuccess(bundle);

                    if (!(task.listener instanceof AbstractDownloadListener)) {
                        PlayerController2.getInstance().refreshFee(bundle.bookId);
                    }
                    notifyActionSuccess(bundle);

                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                    SharedPreferences sp = IreaderApplication.getInstance().getSharedPreferences("com.torbedor.iReader.bookstore.SP", 0);
                    SharedPreferences.Editor ed = sp.edit();
                    // Stores true under the book id as text, e.g. "12"; commit writes
                    // synchronously on the main thread.
                    ed.putBoolean(bundle.bookId + "", true);
                    ed.commit();
                }
            }
        });
    }

    public synchronized void notifyActionSuccess(DownloadTaskBundle downloadTaskBundle) {
        for (ActionListener<DownloadTaskBundle> listener : listeners) {
            listener.onActionSuccess(downloadTaskBundle);
        }
    }

    public void onFeeCancel(final String key) {
        LOG.D(TAG, "onCancel:" + key);
        mainHandler.post(new Runnable() {
            public void run() {
                DownloadTask task = removeFee(key);
                // Also cancels queued tasks with the same action; errors there are swallowed so
                // the next task still starts.
                try {
                    cancelMatchingFees(task);
                } catch (Exception e) {
                }

                startNextFee();
                if (!isCurrentPlayFee(task)) return;

                if (task != null && task.listener != null) {

                    DownloadTaskBundle bundle = new DownloadTaskBundle();
                    try {
                        // Reads the third underscore-separated part: "12_34_down" gives isDownload
                        // true. With fewer than three parts the index throws after book, priority
                        // and chapters are set, so only isDownload keeps its default.
                        String[] spinner = key.split("_");
                        bundle.bookId = task.bookId;
                        bundle.priority = task.batchIndex;
                        bundle.chapterIds = task.chapterIds;
                        bundle.isDownload = "down".equals(spinner[2]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    task.listener.onActionCancel(bundle);
                    notifyActionCancel(bundle);

                }
            }
        });
    }

    public synchronized void addListener(ActionListener<DownloadTaskBundle> listener) {
        listeners.add(listener);
    }

    /**
     * Wraps the single chapter id in a list for requestFee.
     */
    public void requestSingleFee(int mediaId, int priority, int chapterId, String playKey, int type, int chapterIndex, ActionListener<DownloadTaskBundle> callback) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(chapterId);
        requestFee(mediaId, priority, arrayList, playKey, type, false, chapterIndex, callback);
    }

    public void requestFeeWithFlag(int mediaId, int priority, int chapterId, String playKey, int type, int chapterIndex, ActionListener<DownloadTaskBundle> callback, boolean singleFlag) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(chapterId);
        enqueueFee(mediaId, priority, arrayList, playKey, type, false, chapterIndex, callback, singleFlag);
    }

    /**
     * The newest request wins. Playable types clear older playable tasks, playKey becomes the new
     * key so only this task's results are reported, and an entry with the same key is replaced.
     * For type 1 with chapterIndex above 0, an extra action-4 task may be queued, with
     * chapterIndex used as the chapter id, before startNextFee runs.
     */
    public void enqueueFee(int mediaId, int priority, ArrayList<Integer> chapters, String playKey, int type, boolean isBatch, int chapterIndex, ActionListener<DownloadTaskBundle> callback, boolean singleFlag) {
        final DownloadTask nn = new DownloadTask(mediaId, isBatch, priority, chapters, playKey, type, callback);
        clearPendingForType(type);
        nn.isBatch = isBatch;
        nn.singleFlag = singleFlag;
        this.playKey = nn.key;
        feeRequests.remove(this.playKey);
        feeRequests.put(nn.key, nn);
        if (type == 1 && chapterIndex > 0) {
            queueDownloadFee(mediaId, priority, chapterIndex, playKey);
        }
        startNextFee();
    }

    /**
     * Same as onFeeSuccess with isCacheAsset false and errCode 0.
     */
    public void onFeeSuccessSimple(String key, String url, String token, String type, boolean forever, Runnable callback, int state) {
        onFeeSuccess(key, url, token, type, forever, callback, false, 0, state);
    }

    /**
     * True only between restorePendingAction and reset, while playing, and for the same book.
     */
    public boolean isActiveForBook(int bookId) {
        return active && playing && bookId == this.bookId;
    }

    /**
     * loginData is handed on to the login screen; the task runs on the main looper.
     */
    public void scheduleLoginJump(final DownloadTask task, final Bundle loginData) {
        mainHandler.post(new LoginJumpTask(this, task, loginData));
    }

    public void showPaymentDialog(final DownloadTask actionTask, final String feeUrl, final String feeInfo) {


        APP.showDialog("", "本期内容需要购买才可以查看哦", R.array.alert_drm_fail_btn,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object eventData) {
                        // Button 1 cancels the task, button 11 opens ActivityFee with the task
                        // key, fee info and URL, and any other button also cancels.
                        if (which == 1) {
                            //取消
                            onFeeCancel(actionTask.key);
                            return;
                        }

                        boolean goBuy = which == 11;
                        if (goBuy) {//跳转到订阅界面
                            Activity activity = APP.getCurrActivity();
                            Intent intent = new Intent(activity, ActivityFee.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("feeKey", actionTask.key);
                            bundle.putString("feeInfo", feeInfo);
                            bundle.putString("feeUrl", feeUrl);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
                        } else {
                            onFeeCancel(actionTask.key);
                        }
                    }
                }, null);
    }

    public void scheduleOrderJump(final DownloadTask actionTask, final String feeUrl, final String feeInfo) {
        mainHandler.post(new Runnable() {
            public void run() {

                // A task that isCurrentPlayFee rejects is dropped here, along with all action-4
                // tasks if it is one, unless the login screen is showing, in which case it carries
                // on.
                if (!isCurrentPlayFee(actionTask))
                {
                    if(APP.getCurrActivity() instanceof LoginActivity){

                    }else{

                        removeFee(actionTask.key);
                        if (actionTask.action == 4) removeRetryFees();
                        APP.hideProgressDialog();
                        return;
                    }
                }
                StatHelper.record("jumpOrder");

                // When needsAuthCheck is true and login is not showing, the jump is saved only on
                // the fee screen or outside player mode; in other cases it is dropped without
                // saving. Either way nothing opens now.
                if (needsAuthCheck(actionTask) && !(APP.getCurrActivity() instanceof LoginActivity)) {

                    if ((APP.getCurrActivity() instanceof ActivityFee) || !playerMode) {
                        pendingBundle = new Bundle();
                        pendingBundle.putString("function", "jumpOrder");
                        pendingBundle.putString("key", actionTask.key);
                        pendingBundle.putString("orderURL", feeUrl);
                        pendingBundle.putString("feeInfo", feeInfo);
                        // Matches LoginJumpTask; restorePendingAction checks this flag together
                        // with chapterId.
                        pendingBundle.putBoolean("needPlayerReusme", 8 == actionTask.action);
                        pendingBundle.putInt("chapterId", actionTask.getFirstChapterId());

                        if (actionTask.action == 7) {
                            //	需要停播
                            PluginRely.showToast(R.string.str_voice_need_pay);
                            PlayerController2.getInstance().stopPlaying(4, true);
                        }
                    }
                    return;
                }
                PluginRely.showToast(R.string.str_voice_need_pay);
                PlayerController2.getInstance().stopPlaying(4, true);
                // Action 3 asks first through a dialog; every other action opens the fee screen
                // directly.
                if (actionTask.action == 3) {
                    showPaymentDialog(actionTask, feeUrl, feeInfo);
                    return;
                }

                Activity activity = APP.getCurrActivity();
                Intent intent = new Intent(activity, ActivityFee.class);
                Bundle bundle = new Bundle();
                bundle.putString("feeKey", actionTask.key);
                bundle.putString("feeInfo", feeInfo);
                bundle.putString("feeUrl", feeUrl);
                intent.putExtras(bundle);
                activity.startActivity(intent);
                Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
            }
        });
    }
}
