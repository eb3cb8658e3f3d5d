/*
 * Keeps process-wide state for the book-recommendation guide and the 30-day task guide. Whether
 * the current account is a target user is fetched at most once per account. Callers that ask while
 * the request is pending are queued and answered together in onFinish. The 30-day guide state
 * moves from REQUEST_INIT to REQUEST_START in startThirtyTaskGuide, and to REQUEST_FINISH when
 * completeThirtyTaskGuide runs, at which point the registered callbacks are notified. Listener
 * lists are CopyOnWriteArrayLists, so callbacks can be added or removed while a notification loop
 * is iterating.
 */
package com.torbedor.iReader.recommend.presenter

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dj.cihuai.recommend.api.NewUserRequest
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.DefaultAccountChangeCallback
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely.IRecommendTaskWrapper.TaskCompleteListener
import com.torbedor.iReader.plugin.PluginRely.IRecommendTaskWrapper.UserStateCallback
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.recommend.bean.RecommendResult
import com.torbedor.iReader.tools.LOG
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 荐书业务的任务类
 *
 * 目前负责两件事
 * 1. 记录并回调引导用户完成任务
 * 2. 发起任务中心，30天任务
 */
object RecommendManager : IRecommendManager {
    /** 默认 **/
    const private val REQUEST_INIT = 0

    /** 请求中 **/
    const private val REQUEST_START = 1

    /** 请求结束 **/
    const private val REQUEST_FINISH = 2
    /**
     * These listeners are notified by completeTask and can be removed with removeListener.
     */
    private val listeners = CopyOnWriteArrayList<TaskCompleteListener>()
    /**
     * Callers that are waiting for the target-user answer; this list is emptied after each
     * onFinish.
     */
    private val waitingCallback = CopyOnWriteArrayList<UserStateCallback>()

    /**
     * 30天任务引导状态
     */
    @Volatile
    private var isCompleteThirtyTaskGuide = REQUEST_INIT
    /**
     * Each callback here receives true when the 30-day guide completes.
     */
    private val thirtyTaskGuideCallback = CopyOnWriteArrayList<UserStateCallback>()

    /** 首次请求用户荐书状态结果
     *
     * 首次默认为未响应
     *
     * 第一个参数是请求状态
     * 用来控制是否触发请求
     */
    @Volatile
    private var isTargetUser: Pair<Int, Boolean?> = Pair(REQUEST_INIT, null)

    private val accountChangeCallback = object : DefaultAccountChangeCallback() {
        override fun onBeforeAccountChange(oldUserName: String?, newUserName: String?): Boolean {
            LOG.I("manager_recommend_guide", "账号切换")
            // 切换需要重置状态
            isTargetUser = Pair(REQUEST_INIT, null)
            // The empty callback just starts a fresh fetch for the new account. It is queued like
            // any other callback until onFinish.
            getUserState {}
            return false
        }
    }

    /**
     * The callback is registered when the object is first accessed. It is never removed in this
     * code.
     */
    init {
        Account.getInstance().addAccountChangeCallback(accountChangeCallback)
    }

    private fun buildTaskKey(): String {
        return AdUtil.buildUserNamePreKey("is_complete_guide_thirty_task")
    }

    override fun addListener(listener: TaskCompleteListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * The listener gets the current state right away and is then registered, skipping duplicates.
     * It is called again with true when the guide completes.
     */
    fun addThirtyTaskGuide(listener: UserStateCallback) {
        listener.onResult(isThirtyTaskGuideCompleted())
        if (!thirtyTaskGuideCallback.contains(listener)) {
            thirtyTaskGuideCallback.add(listener)
        }
    }

    private fun completeThirtyTaskGuide() {
        // This guard makes completion one-time, so the callbacks fire once per move to
        // REQUEST_FINISH.
        if (isThirtyTaskGuideCompleted()) {
            return
        }
        LOG.I("UserThirtyTask_mgr", "完成30天任务引导，无论是否显示成功")
        // This state is not reset on account change, unlike isTargetUser.
        isCompleteThirtyTaskGuide = REQUEST_FINISH
        thirtyTaskGuideCallback.forEach {
            it.onResult(true)
        }
    }

    override fun completeTask(source: Int) {
        // isTaskCompleted reads this same key and reports true once its count is at least 1.
        AdUtil.setTodayCount(AdUtil.buildUserNamePreKey("sp_key_recommend_guide_result"))
        listeners.forEach {
            it?.onComplete()
        }
    }

    /**
     * Besides answering, this marks the 30-day guide complete when the stored flag is set.
     */
    private fun isCompleteThirtyTask(): Boolean {
        if (SPHelper.getInstance().getBoolean(buildTaskKey(), false)) {
            completeThirtyTaskGuide()
            LOG.I("UserThirtyTask_mgr", "已完成")
            return true
        }
        return false
    }

    override fun getUserState(callback: UserStateCallback) {
        // A non-null second value means the answer is cached. It is returned synchronously without
        // touching the waiting list.
        if (isTargetUser.second != null) {
            callback.onResult(isTargetUser.second ?: false)
            return
        }

        if (!waitingCallback.contains(callback)) {
            waitingCallback.add(callback)
        }

        // Only one request runs at a time. For example, A calls and the state becomes
        // REQUEST_START; B calls and is only queued; onFinish then answers both A and B.
        if (isTargetUser.first == REQUEST_INIT) {
            isTargetUser = isTargetUser.copy(first = REQUEST_START)
            val fetcher = NewUserRequest()
            fetcher.fetch(object : NewUserRequest.CompleteCallback<RecommendResult> {
                override fun onSuccess(h: RecommendResult?) {
                    // A null result or a missing targetUser counts as false. Failures also cache
                    // false, and nothing is retried until the account changes.
                    onFinish(h?.targetUser ?: false)
                }

                override fun onFail(code: Int, msg: String?) {
                    onFinish(false)
                }

            })
        }
    }

    fun onFinish(isShow: Boolean) {
        // The answer is cached before notifying, so callbacks that call getUserState again get an
        // immediate reply.
        isTargetUser = isTargetUser.copy(REQUEST_FINISH, isShow)
        waitingCallback.forEach {
            it?.onResult(isShow)
        }
        waitingCallback.clear()
    }

    /**
     *  30天任务引导是否在发起请求
     */
    fun isStartThirtyTask(): Boolean {
        // This is true both while the guide is in progress and after it finishes.
        return isCompleteThirtyTaskGuide != REQUEST_INIT
    }

    override fun isTaskCompleted(): Boolean {
        return AdUtil.getTodayCount(AdUtil.buildUserNamePreKey("sp_key_recommend_guide_result")) >= 1
    }

    /**
     * 30天任务引导任务是否完成
     */
    fun isThirtyTaskGuideCompleted(): Boolean {
        return isCompleteThirtyTaskGuide == REQUEST_FINISH
    }

    /**
     * 暴露给30天引导用于回调
     */
    fun onCompleteThirtyTaskGuide() {
        if (isThirtyTaskGuideCompleted()) {
            return
        }
        completeThirtyTaskGuide()
    }

    override fun removeListener(listener: TaskCompleteListener) {
        listeners.remove(listener)
    }

    fun removeThirtyTaskGuide(listener: UserStateCallback) {
        thirtyTaskGuideCallback.remove(listener)
    }

    fun startThirtyTaskGuide(bookId: String? = null) {
        // If the task is already done, isCompleteThirtyTask immediately moves the state on to
        // REQUEST_FINISH.
        isCompleteThirtyTaskGuide = REQUEST_START
        // 任务已完成
        if (isCompleteThirtyTask()) {
            return
        }
        // The success runnable checks the flag again, because it may have been set while the fetch
        // was in flight.
        ReadTaskManager.getInstance().fetchThirtyTaskWithCallback(true, Runnable {
            // 任务已完成则不再弹出
            if (isCompleteThirtyTask()) {
                return@Runnable
            }
            // 请求成功设置任务状态
            SPHelper.getInstance().setBoolean(buildTaskKey(), true)
            // 拿到数据
            val data = ReadTaskManager.getInstance().getThirtyTaskForPopup()
            // The flag is already saved, so later calls return at the first check whether or not a
            // popup is sent.
            if (data != null) {
                val intent = Intent()
                // On this branch the state stays REQUEST_START until onCompleteThirtyTaskGuide is
                // called.
                intent.action = "dj.action.showthirtytask.dialog"
                // 这里透传bookId
                data.eventBookId = bookId
                intent.putExtra("param_parcelable_data", data)
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent)
            } else {
                completeThirtyTaskGuide()
                LOG.I("UserThirtyTask_mgr", "数据异常$data")
            }
        }, Runnable {
            // On fetch failure the guide still counts as complete, so waiting callbacks receive
            // true even though nothing was shown.
            completeThirtyTaskGuide()
            LOG.I("UserThirtyTask_mgr", "数据异常")
        })
    }

}
