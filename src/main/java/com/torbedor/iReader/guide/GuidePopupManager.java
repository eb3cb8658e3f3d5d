/*
 * Shows one-time guide hints over an activity as popup windows, choosing the layout, position,
 * animation and touch handling from a string key. showGuide and showGuideAt refuse to act while
 * another guide is visible, then send the key to a builder method. Each builder inflates a layout
 * through GuideViewFactory, wraps it in a GuidePopupWindow kept in guidePopup and shows it; most
 * also store a flag in SPHelperTemp recording that the guide was shown. bindGuideListeners then
 * sets up dismissal, and on dismiss it clears guidePopup and passes the key to the
 * GuideDismissListener. Only one popup is tracked at a time, so a new guide is built only after
 * isGuideShowing returns false.
 */
package com.torbedor.iReader.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.motion.widget.TransitionAdapter;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * Builds, shows and dismisses guide popups; it is also a touch listener whose onTouch closes the
 * guide dialog.
 */
public class GuidePopupManager implements View.OnTouchListener {

    /**
     * Receives the key of the guide whose popup was dismissed, for guides set up through
     * bindGuideListeners.
     */
    public interface GuideDismissListener {
        void onGuideDismiss(String guideKey);
    }

    /**
     * The one popup this manager tracks; each builder overwrites it, and the dismiss listener sets
     * it back to null.
     */
    private GuidePopupWindow guidePopup;
    private Dialog guideDialog;
    private GuideDismissListener dismissListener;
    private TextView confirmButton;
    /**
     * Set by showReadCenterRemindB and cleared only when a popup set up through bindGuideListeners
     * is dismissed.
     */
    private boolean remindPending;
    /**
     * Static, so the count is shared by every manager: showCreateBookGuide raises it and the
     * dialog dismiss listener lowers it.
     */
    public static int showingCount;


    /**
     * Call this only after guidePopup has been assigned; with a null popup the popup handlers are
     * skipped and only the dialog listener is set.
     */
    private void bindGuideListeners(final String guideKey, boolean isRemind) {
        if (guidePopup != null) {
            guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the flag here lets isRemindShowing report false once any bound
                    // guide closes, including the confirm-button remind.
                    remindPending = false;
                    if ("guideNew2".equals(guideKey)) {
                        // Releases the folder-guide flag that showCreateBookGuide set before
                        // showing the popup.
                        GlobalFieldRely.isShowingFolderGuide = false;
                    }
                    if (dismissListener != null) {
                        dismissListener.onGuideDismiss(guideKey);
                    }
                    // Setting guidePopup to null here makes isGuideShowing false, so the next
                    // showGuideAt call can proceed.
                    guidePopup = null;
                }
            });
        }
        if (guidePopup != null) {
            // Ordinary guides close on the first touch the interceptor receives; the remind
            // variant ignores such touches and closes only through its confirm button.
            if (!isRemind) {
                guidePopup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On API levels above 30 the view is first collapsed to zero height from
                        // its top edge, and dismissAll is posted so it runs after the current
                        // touch dispatch ends.
                        if (Build.VERSION.SDK_INT > 30) {
                            v.setPivotY(0);
                            v.setScaleY(0);
                            v.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissAll();
                                        }
                                    });

                        } else {
                            dismissAll();
                        }

                        // Returning false leaves the event unconsumed, so the popup still handles
                        // the touch as usual.
                        return false;
                    }
                });
            } else {
                // confirmButton is assigned only in showReadCenterRemindB, so the remind branch
                // depends on that method having run first.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // dismiss() triggers the listener above, which clears remindPending and
                        // notifies the listener.
                        guidePopup.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
        if (guideDialog != null) {
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Balances the increment made when a guide is shown; the field is shared by
                    // all instances.
                    showingCount--;
                }
            });
        }
    }

    private void registerGuide(String guideKey) {
        bindGuideListeners(guideKey, false);
    }

    /**
     * Uses a MotionLayout animation that plays back and forth until tapped, anchored to the bottom
     * of the window.
     */
    private void showVideoChannelGuide(Activity activity, View anchorView) {
        final MotionLayout motionLayout = (MotionLayout) GuideViewFactory.inflateView(activity, R.layout.guide_video_channel);
        motionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (guidePopup != null) {
                    guidePopup.dismiss();
                    guidePopup = null;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Posting delays the first transition until the layout has been attached and measured.
        motionLayout.post(new Runnable() {
            @Override
            public void run() {
                motionLayout.transitionToEnd();
            }
        });
        // 在起止状态之间来回播放
        motionLayout.addTransitionListener(new TransitionAdapter() {
            @Override
            public void onTransitionCompleted(MotionLayout layout, int currentId) {
                // Each completed transition starts the reverse one, so the animation keeps looping
                // until the popup is closed.
                if (currentId == cn.jy.ad.sdk.R.id.start) {
                    layout.transitionToEnd();
                } else {
                    layout.transitionToStart();
                }
            }
        });
        guidePopup = new GuidePopupWindow(motionLayout);
        guidePopup.setFocusable(true);
        guidePopup.setOutsideTouchable(true);
        guidePopup.setTouchable(true);
        guidePopup.setClippingEnabled(false);
        guidePopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        SPHelperTemp.getInstance().setBoolean("guide_video_channel", true);
    }

    public ColorMatrixColorFilter getNightColorFilter() {
        return Util.getNightModeColorFilter();
    }

    public boolean isGuideShowing() {
        return (guidePopup != null && guidePopup.isShowing())
                || (guideDialog != null && guideDialog.isShowing());
    }

    /**
     * Passing a fresh int[2] gives an offset of {0, 0}, so the create-book highlight sits at the
     * top-left margin.
     */
    public void showGuide(Activity activity, View viewAnchor, String guideKey) {
        showGuideAt(activity, viewAnchor, new int[2], guideKey);
    }

    /**
     * The offset only affects the guideNew2 key; keys matching no branch do nothing.
     */
    public void showGuideAt(Activity activity, View viewAnchor, int[] offset, String guideKey) {
        if (activity == null || viewAnchor == null) {
            return;
        }
        if (isGuideShowing()) {
            return;
        }
        if ("guideNew2".equals(guideKey)) {
            // guideNew2 is shown only from the second app run onward, only when no global dialog
            // is up, and only on the shelf tab.
            if (SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0) < 2) {
                return;
            }
            if (GlobalFieldRely.isShowingGlobalDialog) {
                return;
            }
            if (!MainTabConfig.isCurrentTabShelf()) {
                return;
            }
            showCreateBookGuide(activity, viewAnchor, offset);
            return;
        }
        if ("guideOld19".equals(guideKey)) {
            showReadSettingGuide(viewAnchor);
        } else if ("guide_idea_circel_communication".equals(guideKey)) {
            showCircleEntryGuide(activity, viewAnchor);
        } else if ("guide_send_gift".equals(guideKey) || "guide_send_gift_cartoon".equals(guideKey)) {
            showSendGiftGuide(activity, viewAnchor, guideKey);
        } else if ("guide_free_channel".equals(guideKey)) {
            showFreeChannelGuide(activity, viewAnchor);
        } else if ("guide_long_press_hide_danmu".equals(guideKey)) {
            showLongPressHideDanmuGuide(activity, viewAnchor);
        }
    }

    public boolean isRemindShowing() {
        return remindPending;
    }

    public void setDismissListener(GuideDismissListener listener) {
        dismissListener = listener;
    }

    /** 获取当前显示引导的类型，0表示无引导 */
    public int getGuideType() {
        if (guidePopup != null && guidePopup.isShowing()) {
            return guidePopup.guideType;
        }
        return 0;
    }

    /**
     * offset holds {left, top} margins in pixels for the highlighted book frame; for example, {40,
     * 300} puts the frame 40 px from the left and 300 px from the top.
     */
    public void showCreateBookGuide(Activity activity, View viewAnchor, int[] offset) {
        ViewGroup contentView = (ViewGroup) GuideViewFactory.inflateView(activity, R.layout.guide_create_book_group);

        RelativeLayout rl_book = contentView.findViewById(R.id.rl_book);
        ImageView iv_touch = contentView.findViewById(R.id.iv_touch);
        ImageView touchCircleImg = contentView.findViewById(R.id.iv_touch_circle);

        if (offset != null && offset.length > 1) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) rl_book.getLayoutParams();
            layoutParams.topMargin = offset[1];
            layoutParams.leftMargin = offset[0];
            // The cast requires the anchor to be a BookImageView whenever the offset has at least
            // two entries.
            BookImageView anchor = (BookImageView) viewAnchor;
            if (anchor.getBookCoverDrawable() != null) {
                // The frame takes the cover's size so the highlight matches the book it outlines;
                // without a cover drawable the layout's own size is kept.
                layoutParams.height = anchor.getBookCoverDrawable().getCoverHeight();
                layoutParams.width = anchor.getBookCoverDrawable().getCoverWidth();
            }
            rl_book.setLayoutParams(layoutParams);
        }

        guidePopup = new GuidePopupWindow(contentView);
        guidePopup.setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#00000000")));

        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            rl_book.getBackground().setColorFilter(getNightColorFilter());
            iv_touch.setColorFilter(getNightColorFilter());
        }

        // The popup covers the display width and the display height minus the status bar and smart
        // bar heights, so it fills the area below the status bar.
        guidePopup.setWidth(DeviceInfor.DisplayWidth());
        guidePopup.setHeight(
                DeviceInfor.DisplayHeight()
                        - Util.getStatusBarHeight()
                        - Util.getMZSmartBarHeight());
        guidePopup.setFocusable(true);
        guidePopup.setOutsideTouchable(true);
        guidePopup.setTouchable(false);
        guidePopup.setClippingEnabled(false);

        // These checks run after the popup is built; if either fails, the popup is assigned but
        // never shown, so isGuideShowing stays false.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!MainTabConfig.isCurrentTabShelf()) {
            return;
        }
        GlobalFieldRely.isShowingFolderGuide = true;
        guidePopup.showAtLocation(viewAnchor, Gravity.TOP, 0, 0);

        ++showingCount;
        // 设置动画
        AnimationSet animationSet = new AnimationSet(true);
        // Alpha goes from 0.5 to 0.2 and scale from 1.0 to 0.5 around the centre, each over 1000
        // ms and reversed without end, so the circle pulses.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0.2f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        float startScale = 1.0f;
        float endScale = 0.5f;
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(
                        startScale,
                        endScale,
                        startScale,
                        endScale,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setRepeatMode(Animation.REVERSE);
        animationSet.setRepeatCount(Animation.INFINITE);
        touchCircleImg.startAnimation(animationSet);
        // The touch icon reuses the scale animation alone, so it shrinks and grows in step with
        // the circle but does not fade.
        iv_touch.startAnimation(scaleAnimation);
        registerGuide("guideNew2");
        SPHelperTemp.getInstance().setBoolean("guideNew2", true);
    }


    /** 阅读中心提醒引导 */
    public void showReadCenterRemind(Activity activity, String guideKey) {
        // Checks both the popup and the dialog, so the remind is skipped whenever either one is
        // visible.
        if (isGuideShowing()) {
            return;
        }
        if (activity == null) {
            return;
        }
        View view = GuideViewFactory.inflateView(activity, R.layout.guide_read_center_remind);
        ImageView reminderImage = view.findViewById(R.id.guide_read_remind_image);
        reminderImage.setImageResource(R.drawable.guide_read_new);
        guidePopup = new GuidePopupWindow(view);
        guidePopup.setClippingEnabled(false);
        guidePopup.showAtLocation(
                activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The stored flag is always guideNew12, whatever guideKey was passed; the key only reaches
        // the dismiss listener.
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
        SensorsDataHelper.trackPageTurnGuide();
        registerGuide(guideKey);
    }

    /**
     * Inflates with the application context and never calls registerGuide, so no dismiss listener
     * is set and GuideDismissListener is not told about this guide.
     */
    public void showReadSettingGuide(View anchorView) {
        RelativeLayout guideView = (RelativeLayout) GuideViewFactory.inflateView(APP.getAppContext(), R.layout.guide_read_setting);
        ImageView img = guideView.findViewById(R.id.iv_slide_to_right);
        img.setImageResource(R.drawable.guide_slide_left);
        // The slide image is a frame animation that plays only after start().
        AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
        anim.start();
        guidePopup = new GuidePopupWindow(guideView);
        guidePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        guidePopup.setTouchable(false);
        // Lets getGuideType report this guide while its popup is visible.
        guidePopup.guideType = 19;
        guidePopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public void showLongPressHideDanmuGuide(Activity activity, View anchorView) {
        ViewGroup view = (ViewGroup) GuideViewFactory.inflateView(activity, R.layout.guide_long_press_hide_danmu);
        guidePopup = new GuidePopupWindow(view);
        guidePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        guidePopup.setFocusable(true);
        guidePopup.setOutsideTouchable(false);
        guidePopup.setTouchable(false);
        guidePopup.setClippingEnabled(false);
        // Entry and exit use the guide_hide_danmu_animation window style; with outside touch off,
        // the popup is not closed by outside taps.
        guidePopup.setAnimationStyle(R.style.guide_hide_danmu_animation);
        guidePopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        registerGuide("guide_long_press_hide_danmu");
        SPHelperTemp.getInstance().setBoolean("guide_long_press_hide_danmu", true);
    }

    /** 想法圈社区入口引导 */
    public void showCircleEntryGuide(Activity activity, View anchorView) {
        ViewGroup view = (ViewGroup) GuideViewFactory.inflateView(activity, R.layout.guide_circle_entry);
        TextView tip = view.findViewById(R.id.tv_tip);
        tip.setBackgroundDrawable(
                ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                        ? APP.getResources().getDrawable(R.drawable.guide_tip_night_bg)
                        : APP.getResources().getDrawable(R.drawable.guide_tip_bg));
        guidePopup = new GuidePopupWindow(view);
        guidePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        guidePopup.setFocusable(true);
        guidePopup.setOutsideTouchable(true);
        guidePopup.setTouchable(false);
        guidePopup.setClippingEnabled(false);
        guidePopup.showAtLocation(anchorView, Gravity.TOP, 0, 0);
        // The tip moves from its own position up by 15% of its own height and back every 800 ms,
        // bobbing without end.
        TranslateAnimation translateAnimation =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT,
                        0,
                        Animation.RELATIVE_TO_PARENT,
                        0,
                        TranslateAnimation.RELATIVE_TO_SELF,
                        0,
                        TranslateAnimation.RELATIVE_TO_SELF,
                        -0.15f);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        tip.startAnimation(translateAnimation);
        registerGuide("guide_idea_circel_communication");
        SPHelperTemp.getInstance().setBoolean("guide_idea_circel_communication", true);
    }

    public void showSendGiftGuide(Activity activity, View anchorView, String guideKey) {
        ViewGroup view = (ViewGroup) GuideViewFactory.inflateView(activity, R.layout.guide_send_gift);
        TextView tip = view.findViewById(R.id.tv_tip);
        tip.setBackgroundDrawable(
                ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                        ? APP.getResources().getDrawable(R.drawable.icon_gift_guide)
                        : APP.getResources().getDrawable(R.drawable.icon_gift_guide));
        // The horizontal offset is negative, shifting the popup left by 56 dp for guide_send_gift
        // and by 2 dp for the cartoon variant.
        int xoff = -(("guide_send_gift".equals(guideKey)) ? Util.dipToPixel2(activity, 56) : Util.dipToPixel2(activity, 2));
        guidePopup = new GuidePopupWindow(view);
        guidePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        guidePopup.setFocusable(true);
        guidePopup.setOutsideTouchable(true);
        guidePopup.setTouchable(false);
        guidePopup.setClippingEnabled(false);
        guidePopup.showAtLocation(anchorView, Gravity.TOP, xoff, 0);
        registerGuide(guideKey);
        SPHelperTemp.getInstance().setBoolean("guide_send_gift", true);
    }

    private void showFreeChannelGuide(Activity activity, View anchorView) {
    }

    @Deprecated
    public void showLegacyGuide(Activity activity, View anchorView) {
    }

    /**
     * remindPending is set before the visibility and null checks, so isRemindShowing reports true
     * even when this call returns without showing anything.
     */
    public void showReadCenterRemindB(Activity activity, String guideKey) {
        remindPending = true;
        if (isGuideShowing()) {
            return;
        }
        if (activity == null) {
            return;
        }
        View view = GuideViewFactory.inflateView(activity, R.layout.guide_read_center_remind_b);
        ImageView reminderImage = view.findViewById(R.id.guide_read_image);
        reminderImage.setImageResource(R.drawable.guide_read_new);
        confirmButton = view.findViewById(R.id.guide_read_center_remind_b_confirm);
        confirmButton.setBackgroundResource(
                PluginRely.getEnableNight()
                        ? R.drawable.guide_read_button_bg_night
                        : R.drawable.guide_read_button_bg);
        guidePopup = new GuidePopupWindow(view);
        guidePopup.setClippingEnabled(false);
        guidePopup.showAtLocation(
                activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
        // Passing true sets up the confirm button instead of the touch interceptor, so only the
        // button closes this popup.
        bindGuideListeners(guideKey, true);
    }

    /**
     * Each isShowing check makes repeated calls harmless; dismissing the popup runs its bound
     * listener, which clears guidePopup.
     */
    public void dismissAll() {
        if ((guidePopup != null) && guidePopup.isShowing()) {
            guidePopup.dismiss();
        }
        if ((guideDialog != null) && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((guideDialog != null) && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        return false;
    }
}
