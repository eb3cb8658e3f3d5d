package com.torbedor.iReader.read.TtsNew.ui.view

import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage

/**
 * What the player control panel is told by its holder: the whole control bean, or one part of it.
 */
interface OnControlOperation {
    fun bindData(controlBean: TTSPlayPage.ControlBean?)

    fun bindPlayStatus(status: Int)

    fun bindPreNextButtonStatus(hasPre: Boolean, hasNext: Boolean)

    fun invalidateDownloadStatus(downloadText: String?, hasDownloaded: Boolean)

    fun notifyDownloadVisible(visibility: Int)

    fun setMenuCount(menuCount: String?)

    fun setProgress(progress: Int, totalDuration: Int)

    fun setSeekEnable(enable: Boolean)

    fun setSpeed(speed: String?)

    fun setVoice(voiceName: String?)
}
