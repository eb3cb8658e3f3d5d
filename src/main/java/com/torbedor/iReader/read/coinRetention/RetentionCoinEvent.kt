package com.torbedor.iReader.read.coinRetention

/**
 * 金币挽留弹窗上发生的事件，回调给弹窗的调用方
 */
abstract class RetentionCoinEvent

/** 弹窗显示 */
object RetentionCoinShowEvent : RetentionCoinEvent()

/** 点了右上角关闭 */
object RetentionCoinCloseEvent : RetentionCoinEvent()

/** 点了“残忍离开” */
object RetentionCoinCancelEvent : RetentionCoinEvent()

/** 点了“继续阅读” */
object RetentionCoinConfirmEvent : RetentionCoinEvent()
