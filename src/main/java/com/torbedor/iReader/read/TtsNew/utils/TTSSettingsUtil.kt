/*
 * Stores the listening options and the coin-tip bookkeeping in SPHelper preferences as top-level
 * functions, which Java reaches through the class TTSSettingsUtilKt. needAddCoinTip passes only
 * when the user switch is on, the experiment check passes and ten minutes have gone by since the
 * time stored by updateLastCoinTipTime. Task ids that already got a tip are kept per day as one
 * comma-joined string.
 */
@file:JvmName("TTSSettingsUtilKt")

package com.torbedor.iReader.read.TtsNew.utils

import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.DATE

// 听书设置：与其他应用同时播放、金币提示（读完任务未领取时插播一句提醒）

private const val KEY_ALLOW_WITH_OTHER_APPS = "sp_key_tts_allow_with_other_apps"
private const val KEY_ALLOW_COIN_TIP = "sp_key_tts_allow_coin_tip"
private const val KEY_LAST_COIN_TIP_TIME = "sp_key_tts_last_coin_tip_time"
private const val KEY_TIPPED_TASK_IDS = "sp_key_tts_coin_tip_task_ids_"

/** 两次金币提示至少隔这么久 */
private const val COIN_TIP_INTERVAL_MS = 10 * 60 * 1000L

fun isTTSAllowWithOtherApps(): Boolean =
    SPHelper.getInstance().getBoolean(KEY_ALLOW_WITH_OTHER_APPS, false)

fun setTTSAllowWithOtherApps(allow: Boolean) {
    SPHelper.getInstance().setBoolean(KEY_ALLOW_WITH_OTHER_APPS, allow)
}

/**
 * Defaults to true, unlike the other-apps switch, so tips stay on until the user turns them off.
 */
fun isTTSAllowCoinTip(): Boolean =
    SPHelper.getInstance().getBoolean(KEY_ALLOW_COIN_TIP, true)

fun setTTSAllowCoinTip(allow: Boolean) {
    SPHelper.getInstance().setBoolean(KEY_ALLOW_COIN_TIP, allow)
}

/** 离上次提示已过了间隔 */
fun isTimeNeedToAddCoinTip(): Boolean =
    System.currentTimeMillis() - SPHelper.getInstance().getLong(KEY_LAST_COIN_TIP_TIME, 0L) >= COIN_TIP_INTERVAL_MS

/**
 * Only this function writes the last-tip time. Before its first call the default 0 makes the
 * interval check pass at once.
 */
fun updateLastCoinTipTime() {
    SPHelper.getInstance().setLong(KEY_LAST_COIN_TIP_TIME, System.currentTimeMillis())
}

/** 用户开着金币提示、在实验组里、且到了间隔 */
fun needAddCoinTip(): Boolean =
    isTTSAllowCoinTip() && ABTestUtil.isTTSCoinTipExperiment() && isTimeNeedToAddCoinTip()

/**
 * The key ends with the date from server or phone time, so each day starts from an empty id list.
 */
private fun tippedKey(): String =
    KEY_TIPPED_TASK_IDS + DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime())

/** 今天已提示过的任务 id，逗号分隔 */
fun getAllTaskIds(): String = SPHelper.getInstance().getString(tippedKey(), "") ?: ""

/**
 * Compares whole entries by toString, so stored "12,34" matches 34 but not 3. A null id is looked
 * up as "null".
 */
fun isTaskIdTipped(id: Any?): Boolean =
    getAllTaskIds().split(",").contains(id.toString())

fun updateTaskIdTipped(id: Any?) {
    if (isTaskIdTipped(id)) {
        return
    }
    val ids = getAllTaskIds()
    SPHelper.getInstance().setString(tippedKey(), if (ids.isEmpty()) id.toString() else "$ids,$id")
}

/** 插播的提示语 */
fun getCoinTip(): String = "您有听书金币待领取，记得去领取哦"
