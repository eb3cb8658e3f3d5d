/*
 * Shows a bookstore return-gift dialog for a user-reactivation task, built on the BaseTaskDialog
 * layout with the cash views visible. setInfoBean stores the task data and starts the cash
 * animation. show() and dismiss() go to ImproveActiveUsrDialogHook, and originalShow does the real
 * display, sets the global dialog flag and persists a shown flag. Tapping the content opens the
 * welfare tab and broadcasts a request to show its pop. A user who is not logged in is sent
 * through login first. Click and exposure analytics are skipped while no task data is set.
 */
package com.torbedor.iReader.read.task.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torbedor.analytics.SensorsDataAutoTrackHelper
import com.torbedor.analytics.SensorsDataInstrumented
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.GlobalFieldRely
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ThirtyTaskData
import com.torbedor.iReader.recommend.presenter.RecommendManager
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import org.json.JSONObject

/**
 * 拉活任务 收益入口 书城主回流弹窗
 */
class ImproveActiveUsrDialog(context: Context) : BaseTaskDialog(context), View.OnClickListener {

    /**
     * onClickEvent and onExposeEvent return early while this is null, so nothing is tracked before
     * setInfoBean.
     */
    var mInfoBean: ThirtyTaskData? = null

    // 跳转福利任务 并 刷新页面
    private fun jumpToWelfareAndUpdatePage() {
        // Dismissal is guarded and wrapped, so a failure here still lets the navigation below run.
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            LOG.e(e)
        }

        val param = Bundle()
        param.putString("param_update_welfare_show_pop", "&page_origin=bookstore")

        // The welfare tab index comes from MineRely. The local broadcast that follows carries the
        // same page_origin=bookstore fragment under the same key as the bundle.
        PluginRely.jumpToMainPage(APP.getCurrActivity(), param, MineRely.parseTabIndex("welfare"))
        val intent = Intent("dj.action.welfare.showpop")
        intent.putExtra("param_update_welfare_show_pop", "&page_origin=bookstore")
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent)
    }

    fun originalShow() {
        super.show()
        GlobalFieldRely.isShowingGlobalDialog = true
        // Each real display stores true under this preference key.
        PluginRely.setSPBoolean("sp_key_usr_improve_active_task_has_show", true)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }

        // The dialog is dismissed first, then the close click is logged.
        if (v == mCloseIv) {
            dismiss()
            onClickEvent("关闭")
        } else if (v == mContentLayoutThirty) {
            // Without login, the jump happens only through the callback passed to MineRely.login.
            if (PluginRely.isLoginSuccess()) {
                jumpToWelfareAndUpdatePage()
            } else {
                val bundle = Bundle()
                bundle.putString("loginTriggerPosition", "拉活任务关书弹窗")
                MineRely.login(APP.getCurrActivity(), bundle, {
                    jumpToWelfareAndUpdatePage()
                }, null)
            }

            // The open click is logged at once, before any login finishes.
            onClickEvent("开")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onClickEvent(btn: String) {
        if (mInfoBean == null) return
        try {
            val json = JSONObject()
            json.put("window_name", "书城页回归礼弹窗")
            // from_book_id is added only when the task data has an eventBookId.
            if (mInfoBean?.eventBookId != null) {
                json.put("from_book_id", mInfoBean!!.eventBookId)
            }
            json.put("content", btn)
            SensorsDataHelper.trackEvent2("click_window", json)
            LOG.D("UserThirtyTask_dialog", "回流弹窗点击事件：$json")
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCloseIv.setOnClickListener(this)
        mContentLayoutThirty.setOnClickListener(this)
        // Selects the cash variant of the shared layout: the cash views are shown and the second
        // title and content are hidden.
        Util.showViews(mTitle1, mCashCount, mCashUnit, mCashTag)
        Util.invisibleView(mTitle2, mContentTv2)
        // Every dismissal clears the global flag and tells RecommendManager that the guide step is
        // complete.
        setOnDismissListener {
            GlobalFieldRely.isShowingGlobalDialog = false
            RecommendManager.onCompleteThirtyTaskGuide()
        }

    }

    override fun onExposeEvent() {
        if (mInfoBean == null) return
        try {
            val json = JSONObject()
            json.put("window_name", "书城页回归礼弹窗")
            if (mInfoBean?.eventBookId != null) {
                json.put("from_book_id", mInfoBean!!.eventBookId)
            }
            SensorsDataHelper.trackEvent2("pop_window", json)
            LOG.D("UserThirtyTask_dialog", "回流弹窗曝光事件：$json")
        } catch (e: Exception) {
        }
    }

    /**
     * The cash text is fixed to "10" whatever info holds, and then valueAnimator1 starts.
     * runCatching keeps view or animator failures from escaping.
     */
    fun setInfoBean(info: ThirtyTaskData) {
        this.mInfoBean = info
        if (info != null) {
            runCatching {
                mCashCount.text = "10"
                valueAnimator1.start()
            }
        }
    }

    /**
     * Closes the dialog directly, bypassing ImproveActiveUsrDialogHook.
     */
    fun originalDismiss() {
        super.dismiss()
    }

    /**
     * super is not called here, so closing depends on the hook.
     */
    override fun dismiss() {
        ImproveActiveUsrDialogHook.onDismiss(this)
    }

    override fun show() {
        ImproveActiveUsrDialogHook.onShow(this)
    }
}
