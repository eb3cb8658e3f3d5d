/*
 * Shows a bottom sheet, 80% of the display height, over a root layout whose background fades to
 * half-transparent black. The sheet holds a title, a bubble animation, a status text and an action
 * button. Loading goes through a handler that holds the fragment weakly: onCreateView calls
 * requestData(true), which queues message 1001 carrying a dataFromLoad flag, and the handler
 * passes that flag to the presenter's setAdToView. A touch in the top 20% of the display or a tap
 * on the back image closes the fragment. In night mode a 15% black mask is drawn over every child.
 */
package com.torbedor.iReader.read.TtsNew.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.reward.RewardBubblePresenter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.ui.view.BubbleAnimationView;
import com.torbedor.iReader.tools.ADLog;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;

public class RewardBubbleFragment extends BaseFragment<RewardBubblePresenter> {
    /**
     * Holds the fragment through a WeakReference, and the nested class is static, so a queued
     * message does not keep a finished fragment alive. A message that arrives after the fragment
     * has been collected is dropped.
     */
    public static class FragmentHandler extends Handler {
        private WeakReference<RewardBubbleFragment> fragmentRef;

        FragmentHandler(RewardBubbleFragment mListener) {
            this.fragmentRef = new WeakReference<>(mListener);
        }

        @Override
        public void handleMessage(Message msg) {
            RewardBubbleFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Only 1001 is handled. It carries the "dataFromLoad" flag put in by requestData,
            // which is passed on to the presenter's setAdToView.
            if (msg.what == 1001) {
                if (null != fragment.mPresenter) {
                    boolean dataFromLoad = msg.getData().getBoolean("dataFromLoad");
                    ((RewardBubblePresenter) fragment.mPresenter).setAdToView(dataFromLoad);
                }
            }
        }
    }

    /**
     * Stays null until onCreateView builds it, which is why the delayed fade and finish both check
     * it.
     */
    private FrameLayout rootLayout;
    /**
     * Created in onCreateView; until then requestData sends nothing.
     */
    private FragmentHandler messageHandler;
    private TextView titleText;
    private BubbleAnimationView bubbleView;
    private Button actionButton;
    private TextView statusText;
    private Paint maskPaint;
    private ImageView backImage;

    /**
     * The presenter is set here, so mPresenter already exists when onCreateView and onResume run.
     */
    public RewardBubbleFragment() {
        maskPaint = new Paint();
        setPresenter(new RewardBubblePresenter(this));
    }

    /**
     * Marks bubble item 2 active at once and replaces the status text 2000 ms later. The new
     * Handler posts to the looper of the calling thread, which for a click is the main thread.
     */
    private void showCompletion() {
        bubbleView.activateItem(2);
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                statusText.setText("任务完成！继续观看视频获得更多奖励");
            }
        }, 2000);
    }

    private void closeFragment() {
        finish();
    }

    /**
     * Waits 500 ms, then animates the background from 0 (fully transparent) to 0x80000000 (black
     * at alpha 128 of 255) over 200 ms. ofArgb interpolates each colour channel on its own.
     */
    private void fadeInBackground() {
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootLayout != null) {
                    ObjectAnimator animator = ObjectAnimator.ofArgb(
                            rootLayout, "backgroundColor", 0, 0x80000000
                    );
                    animator.setDuration(200);
                    animator.start();
                }
            }
        }, 500);
    }

    /**
     * Returns 0 before the bubble view has been bound.
     */
    public int getBubbleValue() {
        return bubbleView != null ? bubbleView.getActiveCount() : 0;
    }


    /**
     * The flag reaches setAdToView only through the handler, so the presenter call always runs
     * from the handler's message queue and never inline.
     */
    public void requestData(boolean z) {
        if (messageHandler != null) {
            Message message = Message.obtain();
            message.what = 1001;
            Bundle bundle = new Bundle();
            bundle.putBoolean("dataFromLoad", z);
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }


    public void setBubbleProgress(float progress) {
        if (bubbleView != null) {
            bubbleView.setProgress(progress);
        }
    }

    /**
     * The dim backdrop is cleared before the base class closes the fragment.
     */
    @Override
    public void finish() {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        super.finish();
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }


    public void setBubbleStage(int stage) {
        if (bubbleView != null) {
            bubbleView.activateItem(stage);
        }
    }

    public void log(String msg) {
        ADLog.I("奖励气泡页面", msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // 设置遮罩
            maskPaint.setAntiAlias(true);
            //设置背景透明度
            float opacity = 0.15f;
            // 255 × 0.15 = 38.25, which rounds to an alpha of 38.
            int alpha = Math.round(255 * opacity);
            maskPaint.setColor(Color.argb(alpha, 0, 0, 0));

            // 创建根布局
            rootLayout = new FrameLayout(getActivity()) {
                @Override
                protected void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    //如果是夜间模式才绘制
                    if (PluginRely.getEnableNight()) {
                        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
                    }

                }
            };
            rootLayout.setOnTouchListener(touchListener);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            fadeInBackground();
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            // 加载布局文件
            ViewGroup contentView = (ViewGroup) inflater.inflate(
                    R.layout.layout_reward_bubble,
                    null
            );
            // On a 2000 px display this gives a 1600 px sheet pinned to the bottom. That leaves
            // the top 400 px of the root uncovered, the same band the touch listener treats as a
            // close area.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (PluginRely.getDisplayHeight() * 0.8)
            );
            params.gravity = Gravity.BOTTOM;
            contentView.setLayoutParams(params);


            // 初始化消息处理器
            messageHandler = new FragmentHandler(this);

            // 绑定视图控件
            backImage = contentView.findViewById(R.id.iv_reward_back);
            titleText = contentView.findViewById(R.id.reward_head_title);
            bubbleView = contentView.findViewById(R.id.bubble_animation_view);
            statusText = contentView.findViewById(R.id.status_message);
            actionButton = contentView.findViewById(R.id.action_button);

            // 设置控件内容
            titleText.setText("看视频领免费时长");
            statusText.setText("已到达领取上限,过会再来");
            actionButton.setText("听书20分钟后可继续");


            // 绑定点击事件
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFragment();
                }
            });
            // 绑定点击事件
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showCompletion();
                }
            });

            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    log("点击了大气泡");
                }
            });
            // 组装视图
            rootLayout.addView(contentView);
            //加载数据
            requestData(true);

            // Setting a click listener makes the root clickable, so taps on the root outside the
            // sheet are consumed and not passed to views beneath it.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } catch (Exception e) {
            // Any setup failure is only logged. The method then returns whatever rootLayout holds,
            // which is null if the failure happened before the root was created.
            LOG.e(e);
        }

        return rootLayout;
    }

    /**
     * topLimit is computed once, when the field is initialised. Only ACTION_DOWN is tested, with y
     * in root coordinates: on a 2000 px display a press at y = 350 closes the fragment, while one
     * at y = 450 falls through.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        //20%
        int topLimit = (int) (PluginRely.getDisplayHeight() * 0.2);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float y = event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 只有触摸区域在顶部20%以内的事件才消费
                if (y < topLimit) {
                    // 处理顶部20%区域
                    closeFragment();
                    return true; // 消费事件，不让其他View处理
                }
            }
            return false; // 不消费事件，让其他View处理
        }
    };

    /**
     * Forwards the resume to the presenter after the base class has run its own onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mPresenter) {
            ((RewardBubblePresenter) mPresenter).onResume();
        }
    }
}
