/*
 * Animation listener that handleBack attaches to the top view's exit animation. When that
 * animation ends, it posts a RemoveTopViewTask on the application handler to run 80 ms later. The
 * task reads this listener's container and view, turns automatic animation back on and removes
 * that view. The start and repeat callbacks do nothing.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.view.View;
import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

class FragmentViewContainer$AnimationEndRemover implements Animation.AnimationListener {
    
    final FragmentViewContainer container;
    
    final View view;

    FragmentViewContainer$AnimationEndRemover(FragmentViewContainer fragmentviewcontainer, View view1) {
        super();
        container = fragmentviewcontainer;
        view = view1;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // 延时 80ms 再移除顶部 view
        IreaderApplication.getInstance().getHandler().postDelayed(new FragmentViewContainer$AnimationEndRemover$RemoveTopViewTask(this), 80L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
