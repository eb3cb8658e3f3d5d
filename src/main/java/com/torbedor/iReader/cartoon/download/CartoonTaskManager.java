/*
 * Keeps one CartoonDownloadQueue per cartoon id in an insertion-ordered map and turns most
 * operations into a QueueRequest with a numeric type code, which dispatchRequest hands to that
 * cartoon's queue, creating the queue on first use. Requests of type 2, 7 and 17 (start, resume,
 * restart) are held back on a non-WiFi connection until the user confirms a dialog, and the static
 * wifiConfirmed flag, once set, skips that check. Bulk operations walk the map under its lock and
 * call the per-cartoon methods. The notifyTask* methods broadcast task state as app messages
 * carrying a CartoonDownloadResult.
 */
package com.torbedor.iReader.cartoon.download;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 漫画下载任务管理器
 * <p>
 * 管理所有漫画的下载队列，负责非 WiFi 网络提示、暂停/恢复和分发回调。
 * </p>
 */
public class CartoonTaskManager {

    /** 是否已确认WiFi警告 */
    public static boolean wifiConfirmed = false;

    /**
     * Lazily created in getInstance; the constructor is private, so that is the only way to get a
     * manager.
     */
    private static CartoonTaskManager instance;

    /**
     * Guarded by synchronizing on the map itself. LinkedHashMap keeps insertion order, so bulk
     * loops visit queues oldest first and advanceQueue's "first" entry is the earliest-added queue
     * still present.
     */
    private final LinkedHashMap<String, CartoonDownloadQueue> queues;

    private CartoonTaskManager() {
        queues = new LinkedHashMap<>();
    }

    /**
     * Double-checked creation: the outer null test avoids locking once the manager exists, and the
     * inner test stops two threads that both saw null from each building a manager.
     */
    public static CartoonTaskManager getInstance() {
        if (instance == null) {
            synchronized (CartoonTaskManager.class) {
                if (instance == null) {
                    instance = new CartoonTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops a null or empty id and a null or empty task list without creating a queue; otherwise
     * sends a type 1 request carrying the tasks and the insert position.
     */
    private void enqueueTasks(String cartoonId, ArrayList<CartoonPaintTasker> tasks, int paintIndex) {
        if (cartoonId == null || cartoonId.equals("")) {
            return;
        }

        int size = tasks == null ? 0 : tasks.size();
        if (size == 0) {
            return;
        }

        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        request.type = 1;
        request.tasks = tasks;
        request.position = paintIndex;
        dispatchRequest(cartoonId, request);
    }

    /**
     * Runs the WiFi gate first, then creates or looks up the cartoon's queue and passes the
     * request on; requests of every other type skip the gate.
     */
    private void dispatchRequest(String cartoonId, CartoonDownloadQueue.QueueRequest request) {
        if (request == null) {
            return;
        }

        // 开始、恢复、重新开始下载前，非 WiFi 网络需先经用户确认
        if ((request.type == 2
                || request.type == 7
                || request.type == 17)
                && !wifiConfirmed) {
            // A value of -1 shows the failure toast but does not return: -1 is also not 3, so the
            // warning dialog follows. Only 3 passes straight through.
            int netType = Device.getNetType();
            if (netType == -1) {
                APP.showToast(R.string.reminder_update_fail);
            }

            if (netType != 3) {
                // The retry re-enters dispatchRequest after confirmation. WifiWarnResultListener
                // sets wifiConfirmed before running it, so the retry passes the gate instead of
                // posting another dialog.
                showWifiWarningDialog(new Runnable() {
                    @Override
                    public void run() {
                        dispatchRequest(cartoonId, request);
                    }
                });
                // The request is dropped here; it only reaches a queue if the user confirms, while
                // cancelling leads to pauseAllDownloads.
                return;
            }
        }

        // Any request type creates the queue, so even a stop or pause for an unknown id leaves an
        // empty queue in the map.
        synchronized (queues) {
            if (!queues.containsKey(cartoonId)) {
                CartoonDownloadQueue queue = new CartoonDownloadQueue(cartoonId);
                queues.put(cartoonId, queue);
            }
            CartoonDownloadQueue queue = queues.get(cartoonId);
            if (queue != null) {
                queue.handleRequest(request);
            }
        }
    }

    /**
     * 获取指定漫画下载队列的大小
     *
     * @param cartoonId 漫画 ID
     * @return 队列大小，队列不存在时返回 0
     */
    public synchronized int getQueueSize(String cartoonId) {
        synchronized (queues) {
            if (queues.containsKey(cartoonId)) {
                CartoonDownloadQueue queue = queues.get(cartoonId);
                return queue.getSize();
            }
        }
        return 0;
    }

    /**
     * 将下载结果通知对应漫画的下载队列
     *
     * @param result 下载结果
     */
    public synchronized void notifyPaintResult(CartoonDownloadResult result) {
        // Builds a type 9 request from the result's paint id and routes it to the result's own
        // cartoon queue.
        if (result == null) {
            return;
        }

        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        request.type = 9;
        request.paintIndex = result.mPaintId;
        dispatchRequest(result.mCartoonId, request);
    }

    /**
     * 显示 WiFi 下载提示
     *
     * @param nextAction 用户确认后执行的操作
     */
    public void showWifiWarningDialog(final Runnable nextAction) {
        // One-element array shared by NetworkWarnRunnable and both dialog listeners, so the result
        // listener can record a confirmation that the dismiss listener then reads.
        final boolean[] confirmed = new boolean[]{false};

        // Posting to the application handler returns at once; the dialog, and any retry of the
        // held request, happen later on the handler's thread.
        IreaderApplication.getInstance().getHandler().post(new NetworkWarnRunnable(this, confirmed, nextAction));
    }

    /**
     * 暂停指定漫画的下载任务
     *
     * @param cartoonId 漫画ID
     */
    public synchronized void pauseTask(String cartoonId) {
        // Calls pause on the queue directly instead of dispatching, so it skips the WiFi gate and
        // does nothing when no queue exists for the id.
        synchronized (queues) {
            if (queues.containsKey(cartoonId)) {
                CartoonDownloadQueue info = queues.get(cartoonId);
                if (info != null && info.getTaskList() != null) {
                    info.pause();
                }
            }
        }
    }

    /**
     * 删除一个下载队列
     * <p>
     * 从队列 map 中移除目标队列并清空其队列。
     * </p>
     *
     * @param cartoonId 漫画ID
     */
    public synchronized void removeQueue(String cartoonId) {
        synchronized (queues) {
            // Removes the queue before clearing it, so later lookups no longer find it.
            final CartoonDownloadQueue queue = queues.remove(cartoonId);
            if (queue != null) {
                queue.clear();
            }
        }
    }

    /**
     * 开始下载
     *
     * <p>
     * 将开始下载请求分发到对应漫画的下载队列。
     * </p>
     *
     * @param cartoonId 漫画ID
     */
    public synchronized void startDownload(String cartoonId) {
        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        // Type 2 is one of the gated types, so this may wait for the WiFi dialog.
        request.type = 2;
        dispatchRequest(cartoonId, request);
    }

    /**
     * 重新开始下载
     *
     * @param cartoonId 漫画ID
     */
    public synchronized void restartDownload(String cartoonId) {
        if (STR.isEmptyNull(cartoonId)) {
            return;
        }

        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        request.type = 17;
        dispatchRequest(cartoonId, request);
    }

    /**
     * 通知任务已完成
     * <p>
     * 发送下载完成事件。
     * </p>
     *
     * @param tasker 下载任务
     */
    protected void notifyTaskDone(CartoonPaintTasker tasker) {
        // The message code tells receivers which event happened: started 910003, paused 910004,
        // failed 910005 and done 910006. Each sends a new result built from the tasker's cartoon
        // id, paint id and info, so tasker must be non-null.
        APP.sendMessage(910006,
                new CartoonDownloadResult(tasker.cartoonId, tasker.paintId, tasker.getInfo()));
    }

    /**
     * Sends the same type 17 request as restartDownload. Only the result's cartoon id is used; its
     * paint id is not copied into the request.
     */
    public synchronized void restartPaint(CartoonDownloadResult result) {
        if (result == null) {
            return;
        }

        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        request.type = 17;
        dispatchRequest(result.mCartoonId, request);
    }

    /**
     * 替换下载队列中的任务列表
     *
     * @param cartoonId 漫画ID
     * @param tasks     任务列表
     */
    public synchronized void replaceTasks(String cartoonId, ArrayList<CartoonPaintTasker> tasks) {
        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        // Unlike addTasks, nothing is checked here: a null or empty list is still sent as a type 8
        // request and still creates a queue.
        request.type = 8;
        request.tasks = tasks;
        dispatchRequest(cartoonId, request);
    }

    /**
     * 添加下载任务到指定位置
     *
     * @param cartoonId 漫画ID
     * @param tasks     任务列表
     * @param position  插入位置
     */
    public synchronized void addTasks(String cartoonId, ArrayList<CartoonPaintTasker> tasks, int position) {
        enqueueTasks(cartoonId, tasks, position);
    }

    /**
     * Type 4 request; the chapter id travels in paintIndex.
     */
    public synchronized void setCurrentPaint(String cartoonId, int chapterId) {
        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        request.type = 4;
        request.paintIndex = chapterId;
        dispatchRequest(cartoonId, request);
    }

    /**
     * 若第一个下载队列属于指定漫画，则设置其当前章节
     *
     * @param cartoonId 漫画ID
     * @param chapterId 章节ID
     */
    public void advanceQueue(String cartoonId, int chapterId) {
        // Acts only when the first queue in insertion order belongs to cartoonId; for any other
        // position it does nothing.
        synchronized (queues) {
            Iterator<Map.Entry<String, CartoonDownloadQueue>> iterator = queues.entrySet().iterator();
            // 只检查第一个队列
            if (iterator.hasNext()) {
                CartoonDownloadQueue queue = iterator.next().getValue();
                if (queue != null && queue.getCartoonId() != null) {
                    // 匹配到目标下载队列
                    if (queue.getCartoonId().equals(cartoonId)) {
                        // Called with the map lock held. setCurrentPaint also takes the manager's
                        // monitor and re-enters the map lock through dispatchRequest, which Java
                        // monitors allow.
                        setCurrentPaint(cartoonId, chapterId);
                        // 在后台线程中执行
                        BackgroundTaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadManager.getManager().enqueue(cartoonId, chapterId);
                                DownloadManager.getManager().removeAll(cartoonId);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 开始所有队列中的下载任务
     * <p>
     * 遍历所有队列并启动下载。
     * </p>
     */
    public void startAllDownloads() {
        // Queues whose task list is null are skipped. Each startDownload passes the WiFi gate
        // separately.
        synchronized (queues) {
            for (Map.Entry<String, CartoonDownloadQueue> entry : queues.entrySet()) {
                CartoonDownloadQueue queue = entry.getValue();
                if (queue != null && queue.getTaskList() != null) {
                    startDownload(queue.getCartoonId());
                }
            }
        }
    }

    /**
     * 获取单章节下载信息
     *
     * @param cartoonId 漫画ID
     * @param chapterId 章节ID
     * @return 下载信息，未找到时返回 null
     */
    public synchronized DOWNLOAD_INFO getDownloadInfo(String cartoonId, int chapterId) {
        // Returns null for a null or empty id or an unknown cartoon; otherwise the queue's own
        // lookup for chapterId.
        if (cartoonId == null || cartoonId.equals("")) {
            return null;
        }
        if (queues.containsKey(cartoonId)) {
            CartoonDownloadQueue queue = queues.get(cartoonId);
            return queue.getInfo(chapterId);
        }
        return null;
    }

    /**
     * 恢复指定漫画的下载任务
     */
    public synchronized void resumeTask(String cartoonId, int chapterId) {
        // Type 7 request carrying the chapter id; gated like start and restart.
        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        request.type = 7;
        request.paintIndex = chapterId;
        dispatchRequest(cartoonId, request);
    }

    /**
     * 获取当前所有下载任务
     * <p>
     * 汇总所有队列中的任务列表并排序。
     * </p>
     *
     * @return 所有任务列表
     */
    public synchronized ArrayList<CartoonPaintTasker> getAllTasks() {
        // Copies every queue's tasks into one new list and sorts that list after the map lock is
        // released, so the queues' own lists keep their order.
        final ArrayList<CartoonPaintTasker> result = new ArrayList<>();
        synchronized (queues) {
            for (Map.Entry<String, CartoonDownloadQueue> entry : queues.entrySet()) {
                CartoonDownloadQueue queue = entry.getValue();
                // 获取任务列表
                if (queue != null && queue.getTaskList() != null) {
                    result.addAll(queue.getTaskList());
                }
            }
        }
        CartoonBookUtils.sortTaskersByWidth(result);
        return result;
    }

    /**
     * 获取指定漫画的下载任务列表
     *
     * @param cartoonId 漫画ID
     * @return 任务列表，不存在返回 null
     */
    public synchronized ArrayList<CartoonPaintTasker> getTasks(String cartoonId) {
        // Returns null both for an unknown id and for a map entry whose queue is null.
        synchronized (queues) {
            if (queues.containsKey(cartoonId)) {
                CartoonDownloadQueue info = queues.get(cartoonId);
                ArrayList<CartoonPaintTasker> list = info == null ? null : info.getTaskList();
                return list;
            } else {
                return null;
            }
        }
    }

    /**
     * 停止下载整个下载队列
     *
     * <p>
     * 将停止下载请求分发到对应漫画的下载队列。
     * </p>
     *
     * @param cartoonId 漫画ID
     */
    public synchronized void stopDownload(String cartoonId) {
        // Type 5 request. It is not gated, and dispatchRequest creates a queue if none exists.
        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        request.type = 5;
        dispatchRequest(cartoonId, request);
    }

    /**
     * 创建新的下载任务实例
     *
     * @param cartoonId  漫画ID
     * @param paintIndex 章节ID
     * @param downloadUrl 下载地址
     */
    public synchronized CartoonPaintTasker createTask(String cartoonId, int paintIndex, String downloadUrl) {
        // Only constructs the tasker; it does not join any queue until passed to addTasks or
        // replaceTasks.
        return new CartoonPaintTasker(cartoonId, paintIndex, downloadUrl);
    }

    /**
     * 获取所有队列中总任务数
     *
     * @return 总任务数
     */
    public synchronized int getTotalCount() {
        // Sums done plus pending for queues with a task list. Example: one queue with 3 done and 2
        // pending and another with 0 done and 4 pending give 9.
        int result = 0;
        synchronized (queues) {
            for (Map.Entry<String, CartoonDownloadQueue> entry : queues.entrySet()) {
                CartoonDownloadQueue queue = entry.getValue();
                if (queue != null && queue.getTaskList() != null) {
                    result += (queue.getDoneCount() + queue.getPendingCount());
                }
            }
        }
        return result;
    }

    /**
     * 通知任务已暂停
     *
     * <p>
     * 发送下载暂停事件。
     * </p>
     *
     * @param tasker 下载任务
     */
    protected void notifyTaskPaused(CartoonPaintTasker tasker) {
        APP.sendMessage(910004,
                new CartoonDownloadResult(tasker.cartoonId, tasker.paintId, tasker.getInfo()));
    }

    /**
     * 暂停指定漫画的下载队列
     * <p>
     * 将暂停下载请求分发到对应漫画的下载队列。
     * </p>
     *
     * @param cartoonId 漫画ID
     */
    public synchronized void pauseDownload(String cartoonId) {
        // Type 3 request; ungated, so it goes straight to the queue.
        final CartoonDownloadQueue.QueueRequest request = new CartoonDownloadQueue.QueueRequest();
        request.type = 3;
        dispatchRequest(cartoonId, request);
    }

    /**
     * 清空所有下载任务和队列
     * <p>
     * 遍历所有队列，停止并清空所有任务与队列。
     * </p>
     */
    public void clearAllQueues() {
        // Stops, clears and removes every queue. Entries whose queue or task list is null are
        // still removed, just without the stop.
        synchronized (queues) {
            Iterator<Map.Entry<String, CartoonDownloadQueue>> entries = queues.entrySet().iterator();

            while (entries.hasNext()) {
                Map.Entry<String, CartoonDownloadQueue> entry = entries.next();
                CartoonDownloadQueue queue = entry.getValue();
                if (queue != null && queue.getTaskList() != null) {
                    final String cartoonId = queue.getCartoonId();
                    // 先停止队列内任务
                    stopDownload(cartoonId);
                    queue.clear();
                    // 在后台线程中执行
                    BackgroundTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The DownloadManager stop runs in the background with the captured
                            // id, after the queue has been cleared.
                            DownloadManager.getManager().stopAll(cartoonId);
                        }
                    });
                }
                // Removing through the iterator is what allows the entry to leave the map during
                // the loop.
                entries.remove();
            }
        }
    }

    /**
     * 通知任务失败
     * <p>
     * 发送下载失败事件。
     * </p>
     *
     * @param tasker 下载任务
     */
    protected void notifyTaskFailed(CartoonPaintTasker tasker) {
        APP.sendMessage(910005,
                new CartoonDownloadResult(tasker.cartoonId, tasker.paintId, tasker.getInfo()));
    }

    /**
     * 检查队列中是否存在指定的任务
     *
     * @param cartoonId 漫画ID
     * @param paintIndex 章节ID
     * @return true 表示存在指定任务，false 表示不存在
     */
    public synchronized boolean hasTask(String cartoonId, int paintIndex) {
        synchronized (queues) {
            if (!queues.containsKey(cartoonId)) {
                return false;
            }
            CartoonDownloadQueue queue = queues.get(cartoonId);
            // False when there is no entry, when the entry's queue is null, or when the queue
            // lacks that paint.
            return queue != null && queue.hasPaint(paintIndex);
        }
    }

    /**
     * 暂停所有下载任务
     * <p>
     * 遍历所有队列并暂停下载。
     * </p>
     */
    public void pauseAllDownloads() {
        synchronized (queues) {
            // Each queue with a task list gets an ungated type 3 request. Both dialog listeners
            // call this when the user does not confirm.
            for (Map.Entry<String, CartoonDownloadQueue> entry : queues.entrySet()) {
                CartoonDownloadQueue queue = entry.getValue();
                if (queue != null && queue.getTaskList() != null) {
                    pauseDownload(queue.getCartoonId());
                }
            }
        }
    }

    /**
     * 通知任务已开始
     * <p>
     * 发送下载开始事件。
     * </p>
     *
     * @param tasker 下载任务
     */
    protected void notifyTaskStarted(CartoonPaintTasker tasker) {
        APP.sendMessage(910003,
                new CartoonDownloadResult(tasker.cartoonId, tasker.paintId, tasker.getInfo()));
    }

    /**
     * 恢复所有下载任务
     * <p>
     * 检查网络后触发所有队列开始下载。
     * </p>
     */
    public void resumeAllDownloads() {
        // Unlike dispatchRequest, -1 shows the toast and stops here without a dialog. With 3, or
        // with wifiConfirmed already set, every queue starts at once; otherwise one dialog wraps
        // startAllDownloads.
        int netType = Device.getNetType();
        if (netType == -1) {
            APP.showToast(R.string.reminder_update_fail);
            return;
        }

        if (netType != 3) {
            if (!wifiConfirmed) {
                showWifiWarningDialog(new Runnable() {
                    @Override
                    public void run() {
                        startAllDownloads();
                    }
                });
            } else {
                startAllDownloads();
            }
        } else {
            startAllDownloads();
        }
    }

    /**
     * 创建新的下载任务实例
     *
     * @param cartoonId   漫画ID
     * @param paintIndex  章节ID
     * @param downloadUrl 下载地址
     * @param websocketAlias 附加参数
     */
    public synchronized CartoonPaintTasker createTaskWithExtra(String cartoonId, int paintIndex, String downloadUrl, String websocketAlias) {
        // Same as createTask, but also passes websocketAlias to the tasker's four-argument
        // constructor.
        return new CartoonPaintTasker(cartoonId, paintIndex, downloadUrl, websocketAlias);
    }
}
