/*
 * Binds the playback-controls row of the TTS player list to a PlayControllerLayout, taking every
 * value from a TTSPlayPage.ControlBean. A full bind copies all control values and wires the click
 * and seek listeners. A payload bind reads string keys and refreshes only the named parts. Both
 * paths do nothing unless the presenter exists and its view is attached.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

public class PlayerControlHolder extends BaseHolder<PlayControllerLayout> {

    public PlayerControlHolder(Context context, BasePresenter presenter) {
        super(new PlayControllerLayout(context), presenter);
    }

    @Override
    public void bindHolder(HolderBean bean, int position) {
        super.bindHolder(bean, position);
        // The instanceof check guards the casts below, so a bean of another type leaves the layout
        // untouched after the base bind.
        if (presenter != null && presenter.isViewAttached() && bean instanceof TTSPlayPage.ControlBean) {
            view.bindControls((TTSPlayPage.ControlBean) bean);
            view.setClickListener(((TTSPlayPage.ControlBean) bean).onPlayControlClickedListener);
            view.setSeekListener(((TTSPlayPage.ControlBean) bean).onStopTrackingThumbListener);
        }
    }

    @Override
    public void bindHolder(HolderBean bean, int position, List<Object> payloads) {
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }

        // With no payloads, this does a full value refresh but does not set listeners again; only
        // the two-argument bindHolder sets them. Unlike that method, this cast has no type check.
        if (payloads == null || payloads.isEmpty()) {
            view.bindControls((TTSPlayPage.ControlBean) bean);
        } else {
            TTSPlayPage.ControlBean controlBean = (TTSPlayPage.ControlBean) bean;
            if (payloads.size() > 1) {
                // The list is cast to strings without a check, so a non-String payload would throw
                // ClassCastException when the loop reads it.
                for (String payload : (List<String>) (List) payloads) {
                    updateView(controlBean, payload);
                }
            } else {
                updateView(controlBean, (String) payloads.get(0));
            }
        }
    }

    /**
     * Applies one payload key, matched by exact string; an unknown key changes nothing. The first
     * chain covers download visibility, play status and chapter navigation, and the second chain
     * covers the rest. Since the keys differ, one payload matches at most one branch in all.
     */
    private void updateView(TTSPlayPage.ControlBean controlBean, String payload) {
        if ("updateDownloadVisible".equals(payload)) {
            view.setDownloadVisible(controlBean.downloadVisible);
        } else if ("updatePlayeStatus".equals(payload)) {
            view.setPlayStatus(controlBean.playStatus);
        } else if("updateNextPreButtonStatus".equals(payload)){
            view.setNavEnabled(controlBean.isHasPreChap,controlBean.isHasNextChap);
        }

        if ("updateSpeed".equals(payload)) {
            view.setSpeedText(controlBean.speed);
        } else if ("updateTiming".equals(payload)) {
            view.setTimingText(controlBean.alarmText);
        } else if ("updateDownloadText".equals(payload)) {
            view.setDownloadText(controlBean.downloadText, controlBean.isHasDownload);
        } else if ("updateSeekEnable".equals(payload)) {
            view.setSeekEnabled(controlBean.isSeekEnable);
        } else if ("updatePlayerVoice".equals(payload)) {
            view.setVoiceName(controlBean.voiceName);
        } else if ("clearAnim".equals(payload)) {
            view.hideLoading();
        } else if ("updateMeunCount".equals(payload)) {
            view.setMenuText(controlBean.menuCount);
        } else if ("progress".equals(payload)) {
            view.setProgress(controlBean.progress, controlBean.totalDuration);
            // When TTS is disabled, the progress bar still moves but the timing text is left as it
            // is.
            if (!TtsEntryUtils.ttsEnabled) {
                return;
            }
            // Example: a total of 600000 ms with progress 150000 ms leaves 450000 ms, which is
            // shown through millisecondsConvertToHMS. Zero or negative remaining time shows the
            // plain timing label instead.
            int remainDuration = controlBean.totalDuration - controlBean.progress;
            if (remainDuration <= 0) {
                view.setTimingText(APP.getString(R.string.timing));
            } else {
                view.setTimingText(Util.millisecondsConvertToHMS(remainDuration));
            }
        }
    }
}
