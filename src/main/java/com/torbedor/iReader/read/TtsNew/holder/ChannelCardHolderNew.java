/*
 * Places a bottom feed ad, taken from the TTS player presenter, inside a RecyclerView item that is
 * a bare FrameLayout with 12 dp top and side margins. On each bind the container is emptied, the
 * presenter's ad view is detached from any earlier parent and added here on a translucent rounded
 * background, and then the bind command is sent with a callback. Interaction registration is sent
 * only the first time a given FeedAdBean is bound, tracked by its exposed flag. resume and pause
 * forward lifecycle commands while the network is available, and every command is a Bundle keyed
 * by "transact_command" passed to IAdView.transact.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.bookshelf.ui.ShelfDrawables;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.TtsPlayerPresenter;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * 播放页底部广告类型为频道card的holder
 */
public class ChannelCardHolderNew extends com.torbedor.iReader.read.TtsNew.holder.BaseHolder {

    /**
     * feedAd and adView are filled by bindHolder; pause and resume send nothing unless both are
     * set.
     */
    private TTSPlayPage.FeedAdBean feedAd;
    private ViewGroup container;
    private IAdView adView;
    private TtsPlayerPresenter ttsPresenter;

    /**
     * The item view is built in a static helper because it must exist before the super call. The
     * container field itself is assigned later, in createHolder.
     */
    public ChannelCardHolderNew(Context context, BasePresenter mPresenter) {

        super(createContainer(context), mPresenter);
    }

    /**
     * Does nothing while no ad view is bound.
     */
    private void sendBindCommand(final TTSPlayPage.FeedAdBean feedAd,final TtsPlayerPresenter mPresenter) {
        if (null != adView) {
            Bundle params = new Bundle();
            params.putString("transact_command", "COMMAND_CHANNEL_CARD_BINDER_HOLDER");
            Callback callback = createCloseCallback(feedAd, mPresenter);
            adView.transact(params, callback);
        }
    }

    /**
     * Sends the registration 400 ms later on the shared handler. adView is checked again when the
     * runnable runs, because clearData may have nulled it in the meantime.
     */
    private void registerViewForInteraction() {
        if (PluginRely.getIreaderHander() != null) {
            PluginRely.getIreaderHander().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        PluginRely.isDebuggable();
                        Bundle params = new Bundle();
                        params.putString("transact_command", "register_view_for_interaction");
                        adView.transact(params, null);
                    }
                }
            }, 400);
        }
    }

    /**
     * When a presenter is given, its shared ad callback is returned. Otherwise a local callback is
     * built that acts only on the COMMAND_CHANNEL_CARD_CLOSE_AD reply.
     */
    private Callback createCloseCallback(final TTSPlayPage.FeedAdBean feedAd, final TtsPlayerPresenter mPresenter) {
        if (null != mPresenter) {
            return mPresenter.getAdCallback();
        }

        return new Callback() {
            @Override
            public void onReply(Bundle callbackBundle, Object... args) {
                if (null != callbackBundle) {
                    String command = callbackBundle.getString("transact_command");
                    if (!TextUtils.isEmpty(command) && "COMMAND_CHANNEL_CARD_CLOSE_AD".equals(command)) {
                        mPresenter.showFeedAdAt(feedAd, ChannelCardHolderNew.this.getAdapterPosition());
                    }
                }
            }
        };
    }

    private static ViewGroup createContainer(Context context) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the 12 dp margins are converted to pixels
        // for the current display.
        ViewGroup.MarginLayoutParams containerLayoutParams = new RecyclerView.LayoutParams(-1, -2);
        FrameLayout container = new FrameLayout(context);
        containerLayoutParams.topMargin = Util.dipToPixel(context, 12);
        containerLayoutParams.leftMargin = containerLayoutParams.rightMargin = Util.dipToPixel(context, 12);
        container.setLayoutParams(containerLayoutParams);
        return container;
    }

    @Override
    public void bindHolder(HolderBean holderBean, int position) {
        super.bindHolder(holderBean, position);
        if (null == container) {
            return;
        }
        //1.清除已有的view
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // Runs after the clear, so a detached presenter leaves the card empty.
        if (null == presenter || !presenter.isViewAttached()) {
            return;
        }
        Context context = container.getContext();
        ttsPresenter = (TtsPlayerPresenter) presenter;
        feedAd = (TTSPlayPage.FeedAdBean) holderBean;
        adView = ttsPresenter.getBottomAdView();
        if (null != adView) {
            // The presenter hands out a single ad view. It has to leave its previous parent first,
            // because Android rejects addView for a child that already has a parent.
            View adViewHolder = (View) adView;
            if (null != adViewHolder.getParent()) {
                ((ViewGroup) adViewHolder.getParent()).removeView(adViewHolder);
            }
            FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(-1, -2);
            adViewLayoutParams.gravity = Gravity.CENTER;
            // 0x26ffffff is white at alpha 38 of 255.
            Drawable roundBgDrawable = ShelfDrawables.createRoundDrawable(1, 0x26ffffff, Util.dipToPixel(context, 12), 0x26ffffff);
            adViewHolder.setBackgroundDrawable(roundBgDrawable);
            container.addView(adViewHolder, adViewLayoutParams);
            ttsPresenter.setBottomAdVisible(false);
            //在容器添加成功后注册view
            sendBindCommand(feedAd,ttsPresenter);
            //注册 view 为交互类型
            if(!feedAd.exposed) {
                registerViewForInteraction();
                feedAd.exposed = true;
            }
        }
    }

    /**
     * 关闭广告卡片
     */
    public void notifyAdClosed() {
        // Needs an attached presenter and a bound bean; any exception from showFeedAdAt is
        // ignored.
        if (null != ttsPresenter && ttsPresenter.isViewAttached() ) {
            if(null != feedAd) {
                try {
                    ttsPresenter.showFeedAdAt(feedAd, getAdapterPosition());
                }catch (Exception e) {

                }
            }
        }
    }

    public void sendResumeCommand() {
        // With no network the resume command is not sent at all.
        if(!NetTypeUtil.isNetworkAvailable())
        {
            return;
        }
        if (null != feedAd && null != adView && null != presenter) {
            Bundle params = new Bundle();
            params.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_RESUME");
            // The "position" value tags the command with the player-bottom slot, the same tag the
            // pause command uses.
            params.putString("position", "PLAYEBOTTOM");
            adView.transact(params, null);
        }

    }

    /**
     * 清除数据
     */
    @Override
    public void clearData() {
        super.clearData();
        if (null != container) {
            container.removeAllViews();
        }
        // Once adView is null, later pause, resume and pending registration runnables all skip the
        // ad view.
        adView = null;
    }

    @Override
    protected void createHolder(View itemView) {
        super.createHolder(itemView);
        // The item view is the FrameLayout from createContainer; bindHolder returns early until
        // this is set.
        container = (ViewGroup) itemView;
    }

    public void resume() {
        sendResumeCommand();
    }

    public void pause() {
        sendPauseCommand();
    }

    /**
     * Release and clearData do the same work.
     */
    public void release() {
        clearData();
    }

    /**
     * Mirrors sendResumeCommand, with the same network and null checks.
     */
    public void sendPauseCommand() {
        if(!NetTypeUtil.isNetworkAvailable())
        {
            return;
        }
        if (null != feedAd && null != adView && null != presenter) {
            Bundle params = new Bundle();
            params.putString("transact_command", "COMMAND_CHANNEL_CARD_ON_PAUSE");
            params.putString("position", "PLAYEBOTTOM");
            adView.transact(params, null);
        }

    }
}
