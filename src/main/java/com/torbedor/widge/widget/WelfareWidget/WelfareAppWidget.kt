/*
 * Drives a home-screen widget that shows up to two reward bubbles, A and B, parsed from a JSON
 * payload, and gives each bubble a deep-link click target. updateWelfareInfo stores the parsed
 * task in the companion and caches the JSON. Because it lives in the companion, the task outlives
 * any single receiver instance. autoUpdate sends an explicit update broadcast to this provider.
 * onReceive routes that broadcast to onUpdate, which redraws each instance with
 * updateWelfareWidget and starts a polling coroutine. Every 300 seconds the coroutine calls
 * handlePolling, which re-broadcasts on a detected day change. onEnabled answers a pending add
 * callback once, and onDisabled stops the polling.
 */
package com.torbedor.widge.widget.WelfareWidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import com.dj.cihuai.R
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.module.idriver.Callback
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Every callback reads and writes the companion's shared fields rather than instance fields, so
 * separate receiver instances see the same task, job and callback.
 */
class WelfareAppWidget : AppWidgetProvider() {

    companion object {
        const val TAG = "widget_welfare"
        /**
         * Both public schemes extend this base with a path. The click builders start from the
         * welfare-tab one and rebuild its query.
         */
        private const val BASE_SCHEME = "djireadertf://com.dj.cihuai"
        const val SCHEME_TO_LOGIN = "$BASE_SCHEME/goto_login"
        /**
         * The query already holds tab=welfare. The click builders that add more parameters call
         * clearQuery first so tab is not repeated.
         */
        const val SCHEME_TO_WELFARE_TAB = "$BASE_SCHEME/tab?tab=welfare"

        /**
         * Zero means no poll has run yet. handlePolling stores a baseline on its first run instead
         * of comparing.
         */
        private var lastUpdateTimeTmp: Long = 0
        /**
         * Set by addCallBack and read in onEnabled, which replies once and then clears it.
         * onDisabled also drops it.
         */
        private var mCallBack: Callback? = null // 桌面添加回调
        /**
         * SupervisorJob keeps one failing child from cancelling the scope. Only mJob is ever
         * cancelled, never the scope.
         */
        private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        /**
         * onUpdate launches a new loop only when this is null or no longer active, so repeated
         * updates do not stack loops through this guard.
         */
        private var mJob: Job? = null // 定时轮询

        /** 当前任务：气泡A + 气泡B */
        private var mCurrentTask: TaskListWrapper? = null

        /** 更新福利任务信息 */
        @JvmStatic
        fun updateWelfareInfo(json: JSONObject?) {
            // A null payload clears the in-memory task only. The cached JSON stays, so the next
            // render tries to restore from it.
            if (json == null) {
                log("协议json 字段为null")
                mCurrentTask = null
                return
            }
            // Parsing runs before caching. If parse throws, the cache write is skipped and
            // mCurrentTask keeps its previous value.
            try {
                /** 解析任务列表数据 */
                mCurrentTask = TaskListWrapper.parse(json)
                // 缓存任务数据
                WelfareWidgetUtil.setWelfareSPData(json.toString())
            } catch (e: Exception) {
                // The exception is swallowed and only logged. Callers get no signal that parsing
                // failed.
                log("updateWelfareInfo --catch 异常")
            }
        }
        /**
         * Replaces any earlier callback, so only the most recent caller receives the onEnabled
         * reply.
         */
        @JvmStatic
        fun addCallBack(callback: Callback) {
            log("福利页组件开始添加桌面 组件  addCallBack " + callback.hashCode())
            mCallBack = callback
        }
        @JvmStatic
        fun clearCallBack() {
            mCallBack = null
        }
        /**
         * Lets callers check whether an add request is still waiting for its onEnabled reply.
         */
        @JvmStatic
        fun getCallBack(): Callback? = mCallBack
        /**
         * All logs share the TAG plus a class prefix, so widget lines can be filtered together.
         */
        fun log(logStr: String) {
            LOG.D(TAG, "[WelfareAppWidget] $logStr")
        }

        /**
         * Redraws only the instances already placed. The explicit broadcast reaches this class's
         * onReceive, which calls onUpdate. It also warms the WebView helper when none exists and
         * an activity is in front.
         */
        @JvmStatic
        fun autoUpdate() {
            try {
                // 1. 获取管理器
                val appWidgetManager = AppWidgetManager.getInstance(APP.getAppContext()) ?: return

                // 2. 获取所有该类的 Widget ID
                val componentName = ComponentName(APP.getAppContext(), WelfareAppWidget::class.java)
                val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

                // Returning here also skips the WebView warm-up, so nothing is prepared while no
                // instance is on the home screen.
                if (appWidgetIds == null || (appWidgetIds.isEmpty())) return

                // 3. 发送更新广播
                val intent =
                    Intent(APP.getAppContext(), WelfareAppWidget::class.java).apply {
                        action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                    }
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "( WelfareAppWidget )-->主动触发了更新逻辑")
                }
                // The broadcast is delivered later, so the redraw does not happen inside this
                // call.
                APP.getAppContext().sendBroadcast(intent)
                // Initialisation is guarded by isWebViewCreated, so repeated autoUpdate calls do
                // not re-init a helper that already exists.
                WidgetBridgeWebViewHelper.apply {
                    if (!isWebViewCreated() && PluginRely.getCurrActivity() != null) {
                        init(PluginRely.getCurrActivity())
                        prepareWebView()
                    }
                }
            } catch (e: Exception) {
                // Any failure is printed and swallowed, so callers such as handlePolling keep
                // running.
                e.printStackTrace()
            }


        }
    }

    /** 处理定时轮询逻辑 */
    private fun handlePolling() {
        // 判断是否是跨天
        if (lastUpdateTimeTmp == 0L) {
            // The first poll only records the time. A change can be detected from the second poll
            // onward.
            lastUpdateTimeTmp = System.currentTimeMillis()
        } else {
            // Both timestamps go through getTempStr, and the resulting strings, not the raw
            // millis, are compared.
            val lastDate = WelfareWidgetUtil.getTempStr(lastUpdateTimeTmp)
            log("上次更新的时间 lastDate = $lastDate")
            val tmpTime = System.currentTimeMillis()
            val currentDate = WelfareWidgetUtil.getTempStr(tmpTime)
            log("当前更新的时间 currentDate = $currentDate")

            // An empty string on either side counts as no change, so a failed conversion never
            // triggers a reset.
            if ((lastDate.isNotEmpty() && currentDate.isNotEmpty() && lastDate != currentDate)
            ) {
                // 跨天
                log("---已经跨天了，开始重置---")
                // Both branches prepare the WebView when an activity exists. Only the changed
                // branch also calls autoUpdate to redraw the widget.
                val currentActivity = PluginRely.getCurrActivity()
                if (currentActivity != null) {
                    WidgetBridgeWebViewHelper.apply {
                        init(PluginRely.getCurrActivity())
                        prepareWebView()
                    }
                }
                autoUpdate()
            } else {
                val currentActivity = PluginRely.getCurrActivity()
                if (currentActivity != null) {
                    WidgetBridgeWebViewHelper.apply {
                        init(PluginRely.getCurrActivity())
                        prepareWebView()
                    }
                }
            }
            // The baseline moves forward on every poll after the first, so each comparison spans
            // one polling interval of about 300 seconds.
            lastUpdateTimeTmp = tmpTime
        }
    }

    /**
     * 刷新单个桌面组件
     */
    private fun updateWelfareWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // 获取所有该桌面插件的实例 ID
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, WelfareAppWidget::class.java))
        // This list is only used as an early-exit check. The single appWidgetId parameter is the
        // one that gets redrawn.
        if (appWidgetIds.isEmpty()) return

        // A fresh RemoteViews is built on every call. Any view not set below falls back to the
        // layout's own defaults when applied.
        val remoteViews = RemoteViews(context.packageName, R.layout.welfare_task_widget_layout)
        // Login state is read once for this render. getCenterClickIntent reads it again on its
        // own.
        val isLogin = PluginRely.isLoginSuccess()

        // 初始化默认视图（隐藏所有气泡，仅留中心引导）
        if (!isLogin) {
            // Logged out: only the centre guide shows, with fixed texts, and both side bubbles are
            // hidden.
            remoteViews.setViewVisibility(R.id.wel_widget_pop_center, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.wel_widget_pop_left_rl, View.GONE)
            remoteViews.setViewVisibility(R.id.wel_widget_pop_right_rl, View.GONE)
            remoteViews.setTextViewText(R.id.wel_widget_pop_center_tv1, "大量金币")
            remoteViews.setTextViewText(R.id.wel_widget_pop_center_tv2, "立即领取")
        }

        // Logged in but the page config is off: the same guide is shown. The guide stays unless
        // login and config are both true.
        if (!WelfareWidgetUtil.getWelfarePageConfig()) {
            if (isLogin) {
                remoteViews.setViewVisibility(R.id.wel_widget_pop_center, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.wel_widget_pop_left_rl, View.GONE)
                remoteViews.setViewVisibility(R.id.wel_widget_pop_right_rl, View.GONE)

                remoteViews.setTextViewText(R.id.wel_widget_pop_center_tv1, "大量金币")
                remoteViews.setTextViewText(R.id.wel_widget_pop_center_tv2, "立即领取")
            }
        }

        // 没有任务数据时尝试从缓存中恢复
        if (mCurrentTask == null) {
            // The restore goes through WelfareWidgetUtil.updateWelfareInfo, and the check below
            // reads mCurrentTask again afterwards. If both are still empty, the guide from above
            // stays.
            log("mCurrentTask为null 尝试从缓存中获取")
            WelfareWidgetUtil.getWelfareSPData()?.let { json ->
                WelfareWidgetUtil.updateWelfareInfo(json)
            }
        }
        // The bubble layouts below are drawn only when all three conditions hold. The four
        // branches test A and B independently.
        if (mCurrentTask != null && isLogin && WelfareWidgetUtil.getWelfarePageConfig()) {
            val bubbleA = mCurrentTask?.bubbleA
            // Gold icon used as the default in the fallback branch and for the right image when
            // both bubbles exist.
            val centerTv1Res = R.drawable.icon_welfare_gold
            // 无气泡A，有气泡B：左气泡展示赚金币，右气泡展示气泡B
            if (bubbleA == null) {
                // Case A missing and B present: the left bubble shows a fixed earn-coins prompt
                // and the right bubble shows B.
                if (mCurrentTask?.bubbleB != null) {
                    log("展示两个个气泡，气泡A为空 展示赚金币，展示气泡B任务")

                    remoteViews.setViewVisibility(R.id.wel_widget_pop_center, View.GONE)
                    remoteViews.setViewVisibility(R.id.wel_widget_pop_left_rl, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.wel_widget_pop_right_rl, View.VISIBLE)

                    val showGoldText = "赚金币"
                    remoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_1, showGoldText)
                    remoteViews.setImageViewResource(R.id.wel_widget__pop_left_img, R.drawable.icon_welfare_gold)
                    // This is a nullable Boolean, so it is compared with == true. Null and false
                    // both select the gold icon.
                    val bubbleRedType = mCurrentTask?.bubbleB?.let { it.reward_type == 1 }

                    // This sets the centre image even though the centre view is hidden in this
                    // branch.
                    remoteViews.setImageViewResource(R.id.wel_widget__pop_center_img, if(bubbleRedType == true) R.drawable.icon_welfare_red_packet  else R.drawable.icon_welfare_gold)
                    remoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_2, "看听赚金币")

                    // A countdown wins first, then a non-zero amount, and otherwise the countdown
                    // label is shown. With reward_type 1 and amount 0.5 the text is 0.5元. Other
                    // types go through formatDoubleValue.
                    val centerTv1LeftAm: String = let {
                        when {
                            (mCurrentTask?.bubbleB?.isCountDown == true) -> "倒计时中"
                            // 非倒计时中且金额不为0时显示金额，否则显示倒计时中
                            (mCurrentTask?.bubbleB?.amount != 0.0) -> {
                                var showText: String
                                if (mCurrentTask?.bubbleB?.reward_type == 1) {
                                    // Double.toString is used as-is, so an amount of 1.0 shows as
                                    // 1.0元 rather than 1元.
                                    showText = mCurrentTask?.bubbleB?.amount?.toString().plus("元")
                                } else {
                                    showText = WelfareWidgetUtil.formatDoubleValue(mCurrentTask?.bubbleB?.amount)
                                }
                                showText
                            }
                            else -> "倒计时中"
                        }
                    }
                    remoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_1, centerTv1LeftAm)
                    val bubbleBRedType = mCurrentTask?.bubbleB?.reward_type == 1
                    remoteViews.setImageViewResource(R.id.wel_widget__pop_right_img, if (bubbleBRedType == true)R.drawable.icon_welfare_red_packet else R.drawable.icon_welfare_gold)
                    val bubbleBText = mCurrentTask?.bubbleB?.title
                    // Default title used when B's title is null or empty. A non-empty title
                    // replaces it.
                    var centerTv2LeftText = "开宝箱"
                    if (bubbleBText.isNullOrEmpty()) {

                    } else {
                        centerTv2LeftText = bubbleBText
                    }
                    remoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_2, centerTv2LeftText)

                }

            }

            // 有气泡A，无气泡B：中心气泡展示气泡A
            if (mCurrentTask?.bubbleB == null && mCurrentTask?.bubbleA != null) {
                log("只展示一个气泡，气泡B为空，展示气泡A任务")
                remoteViews.setViewVisibility(R.id.wel_widget_pop_center, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.wel_widget_pop_left_rl, View.GONE)
                remoteViews.setViewVisibility(R.id.wel_widget_pop_right_rl, View.GONE)

                var centerText = "赚金币"
                // An amount of exactly 0.0 keeps the earn-coins text. Any other value is shown
                // either as a 元 string or through formatDoubleValue.
                if (mCurrentTask?.bubbleA?.amount != 0.0) {
                    if (mCurrentTask?.bubbleA?.reward_type == 1) {
                        centerText = mCurrentTask?.bubbleA?.amount?.toString().plus("元")
                    } else {
                        centerText = WelfareWidgetUtil.formatDoubleValue(mCurrentTask?.bubbleA?.amount)
                    }
                }
                remoteViews.setTextViewText(R.id.wel_widget_pop_center_tv1, centerText)
                val bubbleARedType = mCurrentTask?.bubbleA?.reward_type == 1
                remoteViews.setImageViewResource(R.id.wel_widget__pop_center_img, if (bubbleARedType == true)R.drawable.icon_welfare_red_packet else R.drawable.icon_welfare_gold)
                val bubbleAText = mCurrentTask?.bubbleA?.title
                var centerTitle = "看听赚金币"
                if (bubbleAText.isNullOrEmpty()) {

                } else {
                    centerTitle = bubbleAText
                }
                remoteViews.setTextViewText(R.id.wel_widget_pop_center_tv2, centerTitle)
            }

            // 无气泡A，无气泡B：中心气泡展示兜底
            if (bubbleA?.amount == null && mCurrentTask?.bubbleB == null) {
                log("只展示一个气泡，A B气泡任务全部领取完，展示兜底")
                remoteViews.setViewVisibility(R.id.wel_widget_pop_center, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.wel_widget_pop_left_rl, View.GONE)
                remoteViews.setViewVisibility(R.id.wel_widget_pop_right_rl, View.GONE)
                // 中心展示兜底文案
                remoteViews.setTextViewText(R.id.wel_widget_pop_center_tv1, "赚金币")
                remoteViews.setImageViewResource(R.id.wel_widget__pop_center_img, centerTv1Res)
                remoteViews.setTextViewText(R.id.wel_widget_pop_center_tv2, "看听赚金币")

            }
            // 有气泡A，有气泡B：左气泡展示气泡A，右气泡展示气泡B
            if (bubbleA != null && mCurrentTask?.bubbleB != null) {
                log("展示了两个气泡，mCurrentTask = $mCurrentTask")
                remoteViews.setViewVisibility(R.id.wel_widget_pop_center, View.GONE)
                remoteViews.setViewVisibility(R.id.wel_widget_pop_left_rl, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.wel_widget_pop_right_rl, View.VISIBLE)
                // 左气泡用气泡A
                val amount = mCurrentTask?.bubbleA?.amount

                var centerTv1 =  "赚金币"
                // Same rule as the centre case: 0.0 keeps the default text, and reward_type 1
                // appends 元 to the raw Double.
                if (amount != 0.0) {
                    if (mCurrentTask?.bubbleA?.reward_type == 1) {
                        centerTv1 = mCurrentTask?.bubbleA?.amount?.toString().plus("元")
                    } else {
                        centerTv1 = WelfareWidgetUtil.formatDoubleValue(mCurrentTask?.bubbleA?.amount)
                    }
                }

                remoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_1, centerTv1)
                val bubbleARedType = mCurrentTask?.bubbleA?.reward_type == 1
                remoteViews.setImageViewResource(R.id.wel_widget__pop_left_img, if (bubbleARedType == true)R.drawable.icon_welfare_red_packet else R.drawable.icon_welfare_gold)
                val bubbleAText = mCurrentTask?.bubbleA?.title
                var centerTv2Text = "看听赚金币"
                if (bubbleAText.isNullOrEmpty()) {

                } else {
                    centerTv2Text = bubbleAText
                }
                remoteViews.setTextViewText(R.id.wel_widget_pop_left_tv_2, centerTv2Text)

                // Same text choice as the B-only branch: countdown first, then a non-zero amount,
                // otherwise the countdown label.
                val centerTv1LeftAm: String = let {
                    when {
                        (mCurrentTask?.bubbleB?.isCountDown == true) -> "倒计时中"
                        // 非倒计时中且金额不为0时显示金额，否则显示倒计时中
                        (mCurrentTask?.bubbleB?.amount != 0.0) -> {
                            var showText: String
                            if (mCurrentTask?.bubbleB?.reward_type == 1) {
                                showText = mCurrentTask?.bubbleB?.amount?.toString().plus("元")
                            } else {
                                showText = WelfareWidgetUtil.formatDoubleValue(mCurrentTask?.bubbleB?.amount)
                            }
                            showText

                        }
                        else -> "倒计时中"
                    }
                }
                remoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_1, centerTv1LeftAm)
                val bubbleBRedType = mCurrentTask?.bubbleB?.reward_type == 1
                // centerTv1Res is the gold icon, so this matches the B-only branch's choice of
                // image.
                remoteViews.setImageViewResource(R.id.wel_widget__pop_right_img, if (bubbleBRedType == true)R.drawable.icon_welfare_red_packet else centerTv1Res)
                val bubbleBText = mCurrentTask?.bubbleB?.title
                var centerTv2LeftText = "开宝箱"
                if (bubbleBText.isNullOrEmpty()) {

                } else {
                    centerTv2LeftText = bubbleBText
                }
                remoteViews.setTextViewText(R.id.wel_widget_pop_right_tv_2, centerTv2LeftText)


            }
        }



        // 绑定点击事件
        remoteViews.setViewVisibility(R.id.welfare_widget_layout, View.VISIBLE)
        // The background and all four click targets are set on every render, whichever branch ran
        // above.
        remoteViews.setImageViewResource(R.id.wel_widget_bg_iv, R.drawable.bg_welfare_task_widget) // 父容器背景
        // Each intent is built from the task and login state at render time. Later changes take
        // effect only at the next render.
        remoteViews.setOnClickPendingIntent(R.id.wel_widget_pop_center, getCenterClickIntent())
        remoteViews.setOnClickPendingIntent(R.id.wel_widget_pop_left_rl, getLeftClickIntent())
        remoteViews.setOnClickPendingIntent(R.id.wel_widget_pop_right_rl, getRightClickIntent())
        // Tapping the container outside the bubbles opens the welfare tab with a fixed action.
        remoteViews.setOnClickPendingIntent(R.id.welfare_widget_layout, getLayoutIntent())

        // 必须更新实例，否则修改无效
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    /**
     * Called by the framework and again from onReceive. If context or manager is null, drawing is
     * skipped, but the polling loop is still started.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Without ids there is nothing to draw, and this return also skips starting the poller.
        if (appWidgetIds == null || appWidgetIds.isEmpty()) return

        // 处理自身的 appWidgetIds 循环
        appWidgetIds.forEach { id ->
            if (context != null && appWidgetManager != null) {
                log("(WelfareWidgetProvider.kt)-->onUpdate appWidgetId = $id")
                updateWelfareWidget(context, appWidgetManager, id)
            }
        }

        // 定时轮询
        if (mJob == null || (mJob?.isActive != true)) {
            // The loop polls immediately on launch, which sets the baseline on first use, and then
            // waits before the next check.
            mJob = mScope.launch {
                while (isActive) {
                    handlePolling()
                    // 300 × 1000 = 300,000 ms, so checks run five minutes apart for as long as the
                    // job stays active.
                    delay(300 * 1000) // 每300s检查一次
                }
            }
        }
    }

    /**
     * For an update broadcast that carries ids, super.onReceive already calls onUpdate. The branch
     * below then renders again using every placed id.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        // The intent is force-unwrapped, so a null intent throws here.
        when (intent!!.action) {
            AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                // The component is null when the context is null, and the lookup below receives
                // that null.
                val thisAppWidget = context?.let { context ->
                    ComponentName(
                        context,
                        WelfareAppWidget::class.java
                    )
                }
                val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    thisAppWidget
                )
                // onUpdate is called here only when at least one instance is placed.
                if (appWidgetIds != null && appWidgetIds.isNotEmpty()) {
                    log("(WelfareAppWidget)-->onReceive  刷新")
                    onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds)
                }
            }
            "com.dj.cihuai.welfare.appwidget.add" -> {
                // The add broadcast is only logged. Replying to the add callback happens in
                // onEnabled.
                log("(WelfareAppWidget)-->onReceive  收到添加成功广播！")
            }
        }
    }

    /**
     * Runs when the first instance is placed. It reports creation and state, then answers a
     * waiting add request.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        log("----- onEnabled 执行 -----")
        WelfareWidgetUtil.reportWidgetCreate()
        WelfareWidgetUtil.reportWidgetState(context)

        if (mCallBack != null) {
            // 成功
            val bundle = Bundle()
            // Result 1 is the only value sent here. No failure reply is produced in this class.
            bundle.putInt("addWidgetResult", 1)
            log("---回调enabled mCallBack 添加成功")

            // The reply goes out before clearCallBack, so each callback registered through
            // addCallBack is answered at most once.
            mCallBack?.onReply(bundle)
            // 清除回调
            clearCallBack()
        }
    }

    /**
     * Runs for each removal. It only reports; polling continues while other instances remain.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        log("----- onDeleted 执行----")
        WelfareWidgetUtil.reportWidgetDelete()
        WelfareWidgetUtil.reportWidgetState(context)
    }

    /**
     * Runs after the last instance is removed. The job and callback are dropped, but mCurrentTask
     * and lastUpdateTimeTmp keep their values.
     */
    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        log("---- 所有组件都被移除，彻底清理 ----")
        // Cancelling and nulling the job lets the next onUpdate start a fresh loop.
        mJob?.cancel()
        mJob = null
        // 务必清空静态变量
        mCallBack = null
    }

    /**
     * Builds the container's link. For example, clearQuery drops tab=welfare, and the appended
     * parameters give tab=welfare&action=goWelfareFromWidget.
     */
    private fun getLayoutIntent(): PendingIntent {
            val baseUri = Uri.parse(SCHEME_TO_WELFARE_TAB)
            val builder = baseUri.buildUpon() // 默认跳转的福利tab
            builder?.clearQuery()
            builder?.appendQueryParameter("tab", "welfare")?.appendQueryParameter("action", "goWelfareFromWidget")

            // 直接从 builder 对象里获取最终的 Uri（它是完整的）
            val finalUri = builder?.build() ?: baseUri
            log("父布局  点击任务跳转 跳转scheme 协议 ： $finalUri")
            val intent =
                Intent().apply {
                    setAction(Intent.ACTION_VIEW)
                    setData(finalUri)
                }
            val deepLinkIntents = arrayOf(intent)
            // All four builders use request code 0. PendingIntents are matched by
            // Intent.filterEquals, which includes the data URI, so different links stay separate
            // and FLAG_UPDATE_CURRENT refreshes a matching one.
            return PendingIntent.getActivities(
                APP.getAppContext(), 0,
                deepLinkIntents,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
    }

    /** 左气泡点击事件：处理气泡A任务 */
    private  fun getLeftClickIntent(): PendingIntent {
        // 1. 基础 Scheme
        var baseUri = Uri.parse(SCHEME_TO_WELFARE_TAB)
        // Builds the left bubble's link, which handles bubble A's task.
        var builder : Uri.Builder? = null
        val isCenterEnable =   mCurrentTask != null
        // With a task, a bubble A of type x gives
        // tab=welfare&action=handletask&task=x&open_welfare=true.
        if (isCenterEnable) {
            builder = baseUri.buildUpon()
            log("A气泡 点击任务跳转 builder != null ： " + (builder != null))
            if (builder != null) {

                // open_welfare is false when A is missing or when its type is the seven-reading
                // one; otherwise it is true.
                val openWelfare = when {
                    mCurrentTask?.bubbleA != null -> {
                        mCurrentTask?.bubbleA?.task_type != "new_user_seven_reading_ext"
                    }
                    else -> false
                }

                // Without bubble A the task parameter is the literal none, which matches the
                // B-only layout where the left bubble only shows a prompt.
                val taskType = when {
                    mCurrentTask?.bubbleA == null -> "none"
                    else -> mCurrentTask?.bubbleA?.task_type
                }
                builder.clearQuery()
                builder?.appendQueryParameter("tab", "welfare")
                    ?.appendQueryParameter("action", "handletask")
                    ?.appendQueryParameter("task", taskType)
                    ?.appendQueryParameter("open_welfare", openWelfare.toString())

            }

        } else {
            // 没有任务数据时只跳转福利tab
            log("A气泡 点击任务跳转 getCurrentTaskInfo() == null ")
            // Without a task, the parameter is appended to the base URI, whose query is not
            // cleared first.
            builder = baseUri.buildUpon()
            builder?.appendQueryParameter("tab", "welfare")
        }

        // The elvis operator falls back to the base URI if no builder was made.
        val finalUri = builder?.build() ?: baseUri
        log("A气泡  点击任务跳转 跳转scheme 协议 ： $finalUri")
        val intent =
            Intent().apply {
                setAction(Intent.ACTION_VIEW)
                setData(finalUri)
            }
        val deepLinkIntents = arrayOf(intent)
        return PendingIntent.getActivities(
            APP.getAppContext(), 0,
            deepLinkIntents,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /** 中心气泡点击事件：未登录跳转登录，否则跳转福利tab */
    private  fun getCenterClickIntent(): PendingIntent {
        // 1. 基础 Scheme
        val baseUri: Uri
        var builder: Uri.Builder? = null
        // Logged out, or logged in with the config off, links to the login scheme. This matches
        // when the centre guide is shown.
        val login = PluginRely.isLoginSuccess()
        if (login && WelfareWidgetUtil.getWelfarePageConfig()) { // 登录，并且开关开了
            baseUri = Uri.parse(SCHEME_TO_WELFARE_TAB)
            // With no task loaded, no builder is made and the plain welfare-tab URI is used.
            if (mCurrentTask != null) {
                val bubbleB = mCurrentTask?.bubbleB
                val bubbleA = mCurrentTask?.bubbleA
                // Only the A-only layout shows A in the centre, so only that case passes A's task
                // type.
                if (bubbleB == null && bubbleA != null) {
                    // 只有气泡A时处理气泡A任务
                    builder = baseUri.buildUpon()
                    log("点击任务跳转 builder != null ： " + (builder != null))
                    if (builder != null) {
                        val openWelfare = mCurrentTask?.bubbleA?.task_type != "new_user_seven_reading_ext"
                        builder.clearQuery()
                        builder?.appendQueryParameter("tab", "welfare")
                            ?.appendQueryParameter("action", "handletask")
                            ?.appendQueryParameter("task", mCurrentTask?.bubbleA?.task_type)
                            ?.appendQueryParameter("open_welfare", openWelfare.toString())
                    }

                } else {
                    // B present or neither bubble present: the centre link passes task=none and
                    // open_welfare=false.
                    builder = baseUri.buildUpon()
                    log("点击任务跳转 builder != null ： " + (builder != null))
                    if (builder != null) {
                        builder.clearQuery()
                        builder?.appendQueryParameter("tab", "welfare")
                            ?.appendQueryParameter("action", "handletask")
                            ?.appendQueryParameter("task", "none")
                            ?.appendQueryParameter("open_welfare", "false")
                    }
                }
            }
        } else {
            baseUri = Uri.parse(SCHEME_TO_LOGIN)
        }
        // The elvis operator picks the built URI when a builder exists and otherwise the login or
        // welfare base chosen above.
        val finalUri = builder?.build() ?: baseUri
        val intent =
            Intent().apply {
                setAction(Intent.ACTION_VIEW)
                setData(finalUri)
            }
        val deepLinkIntents = arrayOf(intent)
        return PendingIntent.getActivities(
            APP.getAppContext(), 0,
            deepLinkIntents,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }

    /** 右气泡点击事件：处理气泡B任务 */
    private fun getRightClickIntent(): PendingIntent {
        // 1. 基础 Scheme
        var baseUri = Uri.parse(SCHEME_TO_WELFARE_TAB)
        // Builds the right bubble's link, which handles bubble B's task through its jumpKey.
        var builder : Uri.Builder? = null
        val isCenterEnable =  (mCurrentTask != null )
        if (isCenterEnable) {
            builder = baseUri.buildUpon()
            log("B气泡 点击任务跳转 builder != null ： " + (builder != null))
            // With a task, the link carries action=doWelfareTask and B's jumpKey in place of a
            // task type.
            if (builder != null) {
                builder.clearQuery()
                builder?.appendQueryParameter("tab", "welfare")
                    ?.appendQueryParameter("action", "doWelfareTask")
                    ?.appendQueryParameter("jumpKey", mCurrentTask?.bubbleB?.jumpKey)
            }

        } else {
            log("B气泡 点击任务跳转 getCurrentTaskInfo() == null ")
            // 没有任务数据时只跳转福利tab
            builder = baseUri.buildUpon()
            // Without a task, the parameter is appended to the base URI without clearing its
            // query, as in the left-bubble fallback.
            builder?.appendQueryParameter("tab", "welfare")
        }

        // The elvis operator falls back to the base URI if no builder was made.
        val finalUri = builder?.build() ?: baseUri
        log("B气泡 点击任务跳转 跳转scheme 协议 ： $finalUri")
        val intent = Intent().apply {
            setAction(Intent.ACTION_VIEW)
            setData(finalUri)
        }
        val deepLinkIntents = arrayOf(intent)
        return PendingIntent.getActivities(
            APP.getAppContext(), 0, deepLinkIntents,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
    }




}
