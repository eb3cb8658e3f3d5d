// Stand-in for the reward-video component view base of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardInfo;

public abstract class RewardComponentView extends FrameLayout implements View.OnClickListener {
    protected ComponentListener listener;

    protected final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    protected final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public interface ComponentListener {
        void onComponentShow(RewardInfo info);
        void onComponentHide(RewardInfo info);
        void onComponentClick(View view, RewardInfo info);
    }

    public RewardComponentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setComponentListener(ComponentListener listener) {
        this.listener = listener;
    }

    public abstract void bindData(RewardInfo data);

    public abstract void show();

    public abstract void hide();
}
