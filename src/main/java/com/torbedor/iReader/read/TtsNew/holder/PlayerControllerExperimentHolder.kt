/*
 * Drives the text-to-speech player control row inside a list, filling a
 * PlayControllerExperimentLayout from a TTSPlayPage.ControlBean. A full bind pushes all data and
 * wires the click, seek and stop-tracking listeners. A payload bind instead sends each payload
 * string to updateView, which refreshes only the matching part of the view. Both paths do nothing
 * unless the presenter reports its view attached, and they ignore beans of any other type.
 */
package com.torbedor.iReader.read.TtsNew.holder

import android.content.Context
import com.dj.cihuai.R
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils
import com.torbedor.iReader.read.TtsNew.bean.HolderBean
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage
import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerExperimentLayout
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.presenter.BasePresenter

class PlayerControllerExperimentHolder(context: Context, presenter: BasePresenter<*>):
    BaseHolder<PlayControllerExperimentLayout>(PlayControllerExperimentLayout(context), presenter) {

    override fun bindHolder(bean: HolderBean?, position: Int) {
        super.bindHolder(bean, position)
        if(presenter?.isViewAttached != true){
            return
        }

        if (bean is TTSPlayPage.ControlBean){
            view.bindData(bean)
            view.setClickCallback(bean.onPlayControlClickedListener)
            view.setOnStopTrackingThumbListener(bean.onStopTrackingThumbListener)
        }
    }

    /**
     * Partial bind: when the payload list is null or empty it redraws all data, but unlike the
     * full bind it does not reattach the listeners.
     */
    override fun bindHolder(bean: HolderBean?, position: Int, payloads: MutableList<Any>?) {
        super.bindHolder(bean, position, payloads)
        if(presenter?.isViewAttached != true){
            return
        }
        if (bean !is TTSPlayPage.ControlBean)
            return
        if (payloads.isNullOrEmpty()) {
            view.bindData(bean)
        } else {
            // Each payload is matched by its toString(), so a list such as ["progress",
            // "updateSpeed"] triggers two separate view updates.
            payloads.forEach {
                updateView(bean, it.toString())
            }
        }
    }

    private fun updateView(bean: TTSPlayPage.ControlBean?, payload: String?) {
        bean?: return
        payload?: return
        // Keys must match the sender's strings exactly, including spellings such as
        // "updateMeunCount" and "updatePlayeStatus"; any unknown key is silently ignored.
        when (payload) {
            "progress" -> {
                view.setProgress(bean.progress, bean.totalDuration)
                // When TTS is disabled the progress bar still moves, but the timing label keeps
                // its previous text.
                if(!TtsEntryUtils.ttsEnabled)
                    return
                // Remaining time, for example totalDuration 60000 minus progress 45000 gives 15000
                // ms for formatting; zero or negative shows the plain R.string.timing text.
                val timing = bean.totalDuration - bean.progress
                view.setTiming(if (timing <= 0) APP.getString(R.string.timing) else Util.millisecondsConvertToHMS(timing.toLong()))
            }
            "updateDownloadText" -> {
                view.invalidateDownloadStatus(bean.downloadText, bean.isHasDownload)
            }
            "updateMeunCount" -> {
                view.setMenuCount(bean.menuCount)
            }
            "updatePlayerVoice" -> {
                view.setVoice(bean.voiceName)
            }
            "updateSpeed" -> {
                view.setSpeed(bean.speed)
            }
            "updatePlayeStatus" -> {
                view.bindPlayStatus(bean.playStatus)
            }
            "updateSeekEnable" -> {
                view.setSeekEnable(bean.isSeekEnable)
            }
            "updateNextPreButtonStatus" -> {
                view.bindPreNextButtonStatus(bean.isHasPreChap, bean.isHasNextChap)
            }
            "updateDownloadVisible" -> {
                view.notifyDownloadVisible(bean.downloadVisible)
            }
            "updateTiming" -> {
                view.setTiming(bean.alarmText)
            }
            "clearAnim" -> {
                view.clearAnim()
            }
        }

    }
}
