package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity's own fragment stack. Fragments are added to the activity's FragmentManager without
 * a container, so it drives their lifecycle, and their views are placed here: the first fragment
 * may go into a caller's container (the activity layout), every later one is stacked over the
 * activity content in a FragmentViewContainer, which slides them in and out. Only the top fragment
 * is resumed.
 */
public class CoverFragmentManager implements OnCoverFragmentSateChange {

    private static final String TAG = "CoverFragmentManager";

    private final ActivityBase mActivity;
    private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    /**
     * Caller containers of the fragments started into one; such a fragment's view is not stacked.
     */
    private final HashMap<BaseFragment, ViewGroup> mContainers = new HashMap<>();
    /**
     * Request codes of fragments started for a result, and who asked.
     */
    private final HashMap<BaseFragment, Integer> mRequestCodes = new HashMap<>();
    private final HashMap<BaseFragment, BaseFragment> mRequesters = new HashMap<>();
    private FragmentViewContainer mContainerView;
    private boolean mGuestEnable = true;
    private boolean mAnimating;

    public CoverFragmentManager(ActivityBase activity) {
        mActivity = activity;
        // A fragment added while the activity is still being created gets its view later, when
        // the FragmentManager moves on; the view is placed then.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                        if (f instanceof BaseFragment && mFragments.contains(f)) {
                            attachView((BaseFragment) f);
                        }
                    }
                }, false);
    }

    public Context getContext() {
        return mActivity;
    }

    // ------------------------------------------------------------------ starting

    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, null);
    }

    /**
     * Starts the fragment on top of the stack. With a container, its view is put into that
     * container instead of being stacked over the activity content.
     */
    public void startFragment(BaseFragment fragment, ViewGroup container) {
        if (fragment == null || mActivity.isFinishing() || mFragments.contains(fragment)) {
            return;
        }
        BaseFragment previous = getTopFragment();
        fragment.setCoverFragmentManager(this);
        mFragments.add(fragment);
        if (container != null) {
            mContainers.put(fragment, container);
        }
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(fragment, fragment.getClass().getName() + "@" + System.identityHashCode(fragment));
        if (previous != null && previous.isAdded()) {
            transaction.setMaxLifecycle(previous, Lifecycle.State.STARTED);
        }
        try {
            transaction.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            // Started from inside another transaction: it runs next, and the view is placed when
            // it is created.
            transaction.commitAllowingStateLoss();
        }
        applyTopState();
    }

    /**
     * As for activities, a negative request code asks for no result.
     */
    public void startFragmentForResult(BaseFragment fragment, int requestCode) {
        BaseFragment requester = getTopFragment();
        if (requestCode >= 0 && requester != null) {
            mRequestCodes.put(fragment, requestCode);
            mRequesters.put(fragment, requester);
            fragment.setRequestCode(requestCode);
        }
        startFragment(fragment);
    }

    /**
     * Starts a plug-in page. Without keepCurrent the page it is started from is closed once the
     * new one is on top (the new page takes its place).
     */
    public void startDyncFragmentForResult(boolean keepCurrent, BaseFragment fragment, int requestCode) {
        BaseFragment current = getTopFragment();
        startFragmentForResult(fragment, requestCode);
        if (!keepCurrent && current != null && current != fragment && mFragments.indexOf(current) > 0
                && getTopFragment() == fragment) {
            destroyFragment(current);
        }
    }

    public void startDyncFragmentForResult(BaseFragment fragment, int requestCode) {
        startFragmentForResult(fragment, requestCode);
    }

    private void attachView(BaseFragment fragment) {
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        ViewGroup container = mContainers.get(fragment);
        if (view.getParent() != null && (view.getParent() == container
                || (container == null && view.getParent() == mContainerView))) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (container != null) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }
        FragmentViewContainer stack = getContainerView();
        if (stack == null) {
            return;
        }
        if (view.getBackground() == null) {
            // A stacked page must hide what is under it.
            view.setBackgroundColor(0xFFFFFFFF);
        }
        view.setClickable(true);
        stack.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        int enter = fragment.onCreateAnimation(true);
        Animation animation;
        if (enter != 0) {
            animation = AnimationUtils.loadAnimation(mActivity, enter);
        } else {
            // Without its own animation a page slides in from the right edge.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
            animation.setDuration(FragmentViewContainer.DEFAULT_DURATION);
        }
        view.startAnimation(animation);
    }

    /**
     * The stack view over the activity content, made when the first fragment is stacked.
     */
    private FragmentViewContainer getContainerView() {
        if (mContainerView == null) {
            if (mActivity.getWindow().getDecorView().findViewById(android.R.id.content) == null) {
                return null;
            }
            mContainerView = new FragmentViewContainer(mActivity);
            mContainerView.setCoverStateListener(this);
            mContainerView.wrapActivityContent(mActivity);
            mContainerView.setSwipeEnabled(mGuestEnable);
        }
        return mContainerView;
    }

    // ------------------------------------------------------------------ finishing

    /**
     * Closes the fragment. The top stacked one slides out (its removal from the container
     * destroys it); any other is destroyed at once.
     */
    public void finishFragment(BaseFragment fragment) {
        if (fragment == null || !mFragments.contains(fragment)) {
            return;
        }
        View view = fragment.getView();
        if (fragment == getTopFragment() && mContainerView != null && view != null
                && view.getParent() == mContainerView && mContainerView.getChildCount() > 1) {
            mContainerView.settleScroll();
            return;
        }
        destroyFragment(fragment);
    }

    /**
     * Closes the fragment at once.
     */
    public void finishFragmentWithoutAnimation(BaseFragment fragment) {
        if (fragment != null && mFragments.contains(fragment)) {
            destroyFragment(fragment);
        }
    }

    /**
     * Closes the fragment with its own leave animation, or the slide when it has none.
     */
    public void finishFragmentWithAnimation(BaseFragment fragment) {
        if (fragment == null || !mFragments.contains(fragment)) {
            return;
        }
        View view = fragment.getView();
        int leave = fragment.onCreateAnimation(false);
        if (leave != 0 && fragment == getTopFragment() && view != null && view.getParent() == mContainerView) {
            mContainerView.handleBack();
            return;
        }
        finishFragment(fragment);
    }

    /**
     * Closes every fragment above the first one.
     */
    public void clearTop() {
        while (mFragments.size() > 1) {
            destroyFragment(mFragments.get(mFragments.size() - 1));
        }
    }

    /**
     * Puts newFragment in the place of fragment (same index, same container).
     */
    public void replaceFragment(BaseFragment fragment, BaseFragment newFragment) {
        int index = mFragments.indexOf(fragment);
        if (index < 0 || newFragment == null) {
            if (fragment != null && fragment.getParentCallbak() != null) {
                fragment.getParentCallbak().replaceFragment(fragment, newFragment);
            }
            return;
        }
        View oldView = fragment.getView();
        ViewGroup parent = oldView != null && oldView.getParent() instanceof ViewGroup ? (ViewGroup) oldView.getParent() : null;
        int viewIndex = parent != null ? parent.indexOfChild(oldView) : -1;
        ViewGroup container = mContainers.remove(fragment);
        Integer requestCode = mRequestCodes.remove(fragment);
        BaseFragment requester = mRequesters.remove(fragment);

        newFragment.setCoverFragmentManager(this);
        mFragments.set(index, newFragment);
        if (container != null) {
            mContainers.put(newFragment, container);
        }
        if (requestCode != null) {
            mRequestCodes.put(newFragment, requestCode);
        }
        if (requester != null) {
            mRequesters.put(newFragment, requester);
        }
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        transaction.add(newFragment, newFragment.getClass().getName() + "@" + System.identityHashCode(newFragment));
        if (index != mFragments.size() - 1) {
            transaction.setMaxLifecycle(newFragment, Lifecycle.State.STARTED);
        }
        try {
            transaction.commitNowAllowingStateLoss();
        } catch (IllegalStateException e) {
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        if (parent != null) {
            if (parent == mContainerView) {
                // Not in the stack any more, so the container's removal destroys nothing.
                mContainerView.removeViewInLayout(oldView);
                mContainerView.requestLayout();
            } else {
                parent.removeView(oldView);
            }
        }
        View newView = newFragment.getView();
        if (newView != null && parent != null) {
            if (newView.getParent() instanceof ViewGroup) {
                ((ViewGroup) newView.getParent()).removeView(newView);
            }
            parent.addView(newView, Math.min(Math.max(viewIndex, 0), parent.getChildCount()),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (newView != null) {
            attachView(newFragment);
        }
        applyTopState();
    }

    /**
     * Removes the fragment from the stack and the FragmentManager, removes its view, hands its
     * result to whoever started it for one, and resumes the new top.
     */
    private void destroyFragment(BaseFragment fragment) {
        if (!mFragments.remove(fragment)) {
            return;
        }
        mContainers.remove(fragment);
        View view = fragment.getView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            view.clearAnimation();
            if (parent == mContainerView) {
                // Already out of the stack, so the container's removal destroys nothing more.
                mContainerView.removeViewInLayout(view);
                mContainerView.requestLayout();
            } else {
                parent.removeView(view);
            }
        }
        FragmentManager fm = mActivity.getSupportFragmentManager();
        if (fragment.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            BaseFragment top = getTopFragment();
            if (top != null && top.isAdded()) {
                transaction.setMaxLifecycle(top, Lifecycle.State.RESUMED);
            }
            try {
                transaction.commitNowAllowingStateLoss();
            } catch (IllegalStateException e) {
                transaction.commitAllowingStateLoss();
            }
        }
        Integer requestCode = mRequestCodes.remove(fragment);
        BaseFragment requester = mRequesters.remove(fragment);
        if (requestCode != null && requester != null && mFragments.contains(requester)) {
            requester.onFragmentResult(requestCode, fragment.getResultCode(), fragment.getResultData());
        }
        applyTopState();
    }

    /**
     * Swipe and input mode follow the top fragment.
     */
    private void applyTopState() {
        BaseFragment top = getTopFragment();
        if (mContainerView != null) {
            // The container asks the top fragment itself (enableScrollRight) before each swipe.
            mContainerView.setSwipeEnabled(mGuestEnable);
        }
        if (top != null && top.getInputMode() != 0) {
            mActivity.getWindow().setSoftInputMode(top.getInputMode());
        }
    }

    // ------------------------------------------------------------------ back and state

    /**
     * Back goes to the top fragment first, then closes it if it is stacked. False when nothing
     * took the key.
     */
    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (mAnimating) {
            return true;
        }
        if (top.onBackPress()) {
            return true;
        }
        if (mFragments.size() > 1 || !mContainers.containsKey(top)) {
            if (mContainerView != null && top.getView() != null && top.getView().getParent() == mContainerView) {
                return mContainerView.handleBack();
            }
            destroyFragment(top);
            return true;
        }
        return false;
    }

    public BaseFragment getTopFragment() {
        if (mFragments.isEmpty()) {
            return null;
        }
        return mFragments.get(mFragments.size() - 1);
    }

    public BaseFragment getFragmentByIndex(int index) {
        if (index < 0 || index >= mFragments.size()) {
            return null;
        }
        return mFragments.get(index);
    }

    public boolean contains(BaseFragment fragment) {
        return mFragments.contains(fragment);
    }

    /**
     * True when a fragment is stacked over the activity content.
     */
    public boolean isCoverViewShow() {
        return mContainerView != null && mContainerView.getChildCount() > 1;
    }

    /**
     * A new layer may be put on top: nothing is sliding and the activity is alive.
     */
    public boolean isEnableAddLayer() {
        return !mAnimating && !mActivity.isFinishing();
    }

    public void setGuestEnable(boolean enable) {
        mGuestEnable = enable;
        if (mContainerView != null) {
            mContainerView.setSwipeEnabled(enable);
        }
    }

    public void setStatusBarMode(boolean isDarkMode) {
        StatusBarUtil.setStatusBarMode(mActivity, isDarkMode);
    }

    public void onThemeChanged(boolean isNightModeChange) {
        for (BaseFragment fragment : new ArrayList<>(mFragments)) {
            fragment.onThemeChanged(isNightModeChange);
        }
    }

    public void onNightChanged() {
        for (BaseFragment fragment : new ArrayList<>(mFragments)) {
            fragment.onNightChanged();
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (BaseFragment fragment : new ArrayList<>(mFragments)) {
            fragment.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    /**
     * The activity result goes to the top fragment.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The activity is going away: the stack is emptied (the FragmentManager destroys the fragments).
     */
    public void onActivityDestroy() {
        mFragments.clear();
        mContainers.clear();
        mRequestCodes.clear();
        mRequesters.clear();
    }

    // ------------------------------------------------------------------ OnCoverFragmentSateChange

    /**
     * Layer 0 is the activity content; the first fragment owns it when it went into a caller's
     * container, otherwise fragment i sits at layer i + 1.
     */
    private int layerOffset() {
        return !mFragments.isEmpty() && mContainers.containsKey(mFragments.get(0)) ? 0 : 1;
    }

    @Override
    public int getFragmentCount() {
        return mFragments.size() + layerOffset();
    }

    @Override
    public View getFragmentView(int index) {
        BaseFragment fragment = getFragmentByLastIndex(index);
        if (fragment != null) {
            return fragment.getView();
        }
        return mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Override
    public BaseFragment getFragmentByLastIndex(int index) {
        return getFragmentByIndex(index - layerOffset());
    }

    @Override
    public void onDestroy(int index) {
        BaseFragment fragment = getFragmentByLastIndex(index);
        if (fragment != null) {
            destroyFragment(fragment);
        }
    }

    @Override
    public void onDestroy(View view) {
        for (int i = mFragments.size() - 1; i >= 0; i--) {
            BaseFragment fragment = mFragments.get(i);
            if (fragment.getView() == view) {
                // The container removes the view itself.
                mContainers.remove(fragment);
                fragment.getView().clearAnimation();
                detachAndDestroy(fragment);
                return;
            }
        }
    }

    private void detachAndDestroy(BaseFragment fragment) {
        mFragments.remove(fragment);
        FragmentManager fm = mActivity.getSupportFragmentManager();
        if (fragment.isAdded()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            BaseFragment top = getTopFragment();
            if (top != null && top.isAdded()) {
                transaction.setMaxLifecycle(top, Lifecycle.State.RESUMED);
            }
            try {
                transaction.commitNowAllowingStateLoss();
            } catch (IllegalStateException e) {
                LOG.E(TAG, "remove later: " + e.getMessage());
                transaction.commitAllowingStateLoss();
            }
        }
        Integer requestCode = mRequestCodes.remove(fragment);
        BaseFragment requester = mRequesters.remove(fragment);
        if (requestCode != null && requester != null && mFragments.contains(requester)) {
            requester.onFragmentResult(requestCode, fragment.getResultCode(), fragment.getResultData());
        }
        applyTopState();
    }

    @Override
    public boolean isContainerNull() {
        BaseFragment top = getTopFragment();
        return top == null || !mContainers.containsKey(top);
    }

    @Override
    public boolean isContainTopFragment() {
        BaseFragment top = getTopFragment();
        return top != null && mContainerView != null && top.getView() != null
                && top.getView().getParent() == mContainerView;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    /**
     * While a layer slides, the views under it that care are told, so they can skip repaints.
     */
    @Override
    public void setAnimating(boolean animating) {
        if (mAnimating == animating) {
            return;
        }
        mAnimating = animating;
        BaseFragment top = getTopFragment();
        if (top != null) {
            top.onAnimation(animating);
        }
        for (int i = 0; i < mFragments.size() - 1; i++) {
            View view = mFragments.get(i).getView();
            if (view instanceof OnAnimatingListener) {
                ((OnAnimatingListener) view).onAnimating(animating);
            }
        }
    }
}
