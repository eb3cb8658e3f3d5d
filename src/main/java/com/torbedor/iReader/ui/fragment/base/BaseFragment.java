package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeViewInflater;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarHelper;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.statusbar.StatusBarUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.window.WindowControl;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base of the app's fragments. They live in the activity's own stack (CoverFragmentManager) or are
 * hosted by hand by a parent fragment (tabs, channel pages). Every lifecycle callback is forwarded
 * to the presenter; handler messages go first to the presenter, then to the host activity.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment implements Handler.Callback, BaseView<P>,
        OnThemeChangedListener, IAddThemeView, IToolbar {

    public P mPresenter;
    protected ZYToolbar mToolbar;
    /**
     * True between onResume and onPause.
     */
    protected boolean mIsOnResume;
    /**
     * Page name and type for tracking, set by setPageInfo.
     */
    protected String mPage;
    protected String mPageType;

    /**
     * Floating windows of the host activity.
     */
    public WindowControl mControl;
    /**
     * Comment editor put over this fragment's content by ZyEditorHelper.
     */
    public ZyEditorView mEditorView;

    /**
     * Handler of this page and its pause/resume queue; WebFragment's is an OnlineHelper.
     */
    protected HandlerMessageHelper mHelper;
    private WeakReference<Handler.Callback> callbackRef;
    private CoverFragmentManager coverFragmentManager;
    private BaseFragment parentCallback;
    private ThemeViewInflater themeViews;
    private BroadcastReceiver receiver;

    private int resultCode = 0;
    private Intent resultData;
    private int requestCode = -1;

    @Override
    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    // ------------------------------------------------------------------ stack

    public void setCoverFragmentManager(CoverFragmentManager manager) {
        coverFragmentManager = manager;
    }

    /**
     * The stack this fragment lives in. A hand-hosted child uses its parent's; otherwise the
     * host activity's.
     */
    public CoverFragmentManager getCoverFragmentManager() {
        if (coverFragmentManager != null) {
            return coverFragmentManager;
        }
        if (parentCallback != null) {
            return parentCallback.getCoverFragmentManager();
        }
        Activity activity = getActivity();
        if (activity instanceof ActivityBase) {
            return ((ActivityBase) activity).getCoverFragmentManager();
        }
        return null;
    }

    /**
     * Parent fragment that hosts this one by hand (tab, channel page).
     */
    public void setParentCallbak(BaseFragment parent) {
        parentCallback = parent;
    }

    public BaseFragment getParentCallbak() {
        return parentCallback;
    }

    /**
     * Closes this fragment: removes it from the stack, or asks the hosting parent.
     */
    public void finish() {
        CoverFragmentManager manager = getCoverFragmentManager();
        if (manager != null && manager.contains(this)) {
            manager.finishFragment(this);
        } else if (getActivity() != null && parentCallback == null) {
            getActivity().finish();
        }
    }

    /**
     * Closes this fragment at once, without the slide out.
     */
    public void finishWithoutAnimation() {
        CoverFragmentManager manager = getCoverFragmentManager();
        if (manager != null && manager.contains(this)) {
            manager.finishFragmentWithoutAnimation(this);
        } else {
            finish();
        }
    }

    /**
     * Result handed to the fragment that started this one for a result, when this one finishes.
     */
    public void setResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    int getResultCode() {
        return resultCode;
    }

    Intent getResultData() {
        return resultData;
    }

    /**
     * Request code this fragment was started with for a result; -1 for none.
     */
    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * True while the stack this fragment lives in slides a layer in or out.
     */
    public boolean isAnimating() {
        CoverFragmentManager manager = getCoverFragmentManager();
        return manager != null && manager.isAnimating();
    }

    /**
     * View of this fragment's layout with the given id; null before the view exists.
     */
    public View findViewById(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    /**
     * Key events from a host that holds this fragment by hand: back goes to onBackPress, other
     * key ups to onKeyUp. True when consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return onBackPress();
        }
        return onKeyUp(event.getKeyCode(), event);
    }

    /**
     * Result of a fragment this one started for a result.
     */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Replaces a hand-hosted child; by default the request goes up to the hosting parent or to the
     * stack.
     */
    public void replaceFragment(BaseFragment fragment, BaseFragment newFragment) {
        if (parentCallback != null) {
            parentCallback.replaceFragment(fragment, newFragment);
            return;
        }
        CoverFragmentManager manager = getCoverFragmentManager();
        if (manager != null) {
            manager.replaceFragment(fragment, newFragment);
        }
    }

    /**
     * True when the back key was handled here.
     */
    public boolean onBackPress() {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Shown: resumed and, when in the stack, the top fragment.
     */
    public boolean isShowing() {
        if (!mIsOnResume || getView() == null) {
            return false;
        }
        CoverFragmentManager manager = getCoverFragmentManager();
        if (manager != null && manager.contains(this)) {
            return manager.getTopFragment() == this;
        }
        return true;
    }

    /**
     * A full screen fragment hides the views under it once it rests on top.
     */
    public boolean isFullScreen() {
        return true;
    }

    public boolean hasWebView() {
        return false;
    }

    /**
     * Whether a pager may tear this fragment down when its page goes off screen.
     */
    public boolean canRecyle() {
        return true;
    }

    public boolean showUpdateOnlyForce() {
        return false;
    }

    public boolean needCheckHaveUpdate() {
        return true;
    }

    /**
     * Animation resource for entering (true) or leaving (false) the stack; 0 slides the view.
     */
    protected int onCreateAnimation(boolean enter) {
        return 0;
    }

    /**
     * Swipe-right closes this fragment.
     */
    protected boolean enableGesture() {
        return true;
    }

    public boolean enableScrollRight() {
        return enableGesture();
    }

    /**
     * Soft input mode the window takes while this fragment is on top; 0 keeps the current one.
     */
    public int getInputMode() {
        return 0;
    }

    /**
     * Identifies the page this fragment shows.
     */
    protected String getKey() {
        return getClass().getName();
    }

    // ------------------------------------------------------------------ toolbar and page info

    protected boolean isUseToolbar() {
        return true;
    }

    @Override
    public void assembleToolbar() {
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onNavigationClick(View v) {
        finish();
    }

    public boolean onMenuOpened() {
        return false;
    }

    protected String getFragmentTitle() {
        return null;
    }

    protected String getFragmentScreenName() {
        return null;
    }

    /**
     * Screen name for tracking, never null: the class name when none is given.
     */
    public String getFragmentScreenName2() {
        String name = getFragmentScreenName();
        return name != null ? name : getClass().getSimpleName();
    }

    /**
     * Scrolls the content back to its top (tab tapped again).
     */
    public void onSmoothScrollToTop() {
    }

    public String getPageName() {
        return mPage;
    }

    protected void setPageInfo() {
    }

    // ------------------------------------------------------------------ status bar and theme

    /**
     * Content drawn under the status bar.
     */
    public boolean getIsImmersive() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase && ((ActivityBase) activity).isTransparentStatusBarAble();
    }

    public boolean isTranslucentStatus() {
        return getIsImmersive();
    }

    public boolean needsetFitsSystemWindows() {
        return false;
    }

    public void setStatusBarMode(boolean isDarkMode) {
        if (getActivity() != null) {
            StatusBarUtil.setStatusBarMode(getActivity(), isDarkMode);
        }
    }

    /**
     * Night mode was switched.
     */
    public void onNightChanged() {
        onThemeChanged(true);
    }

    /**
     * Told when this page starts (true) and stops (false) sliding in the stack.
     */
    public void onAnimation(boolean animating) {
    }

    /**
     * Floating views (pendants) shown over this page; null for none.
     */
    public List<WeakReference<View>> getFloatViews() {
        return null;
    }

    @Override
    public void onThemeChanged(boolean isNightModeChange) {
        if (themeViews != null) {
            themeViews.onThemeChanged(isNightModeChange);
        }
    }

    private ThemeViewInflater getThemeViews() {
        if (themeViews == null) {
            themeViews = new ThemeViewInflater(getLayoutInflater(), null);
        }
        return themeViews;
    }

    @Override
    public void addThemeView(OnThemeChangedListener listener) {
        getThemeViews().addThemeListener(listener);
    }

    @Override
    public void addThemeView(View view, String group, int attribute) {
        getThemeViews().addThemeView(getContext(), view, group, attribute);
    }

    // ------------------------------------------------------------------ messages and broadcasts

    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new HandlerMessageHelper<>(getActivity(), this, this);
    }

    /**
     * Handler of this page; null before onAttach.
     */
    public Handler getHandler() {
        if (mHelper != null) {
            return mHelper.getHandler();
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mPresenter != null && mPresenter.handleMessage(msg)) {
            return true;
        }
        return callbackRef != null && callbackRef.get() != null && callbackRef.get().handleMessage(msg);
    }

    /**
     * Local broadcasts this fragment listens to while it exists; null listens to none.
     */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    protected void handlerReceive(Context context, Intent intent) {
    }

    public void showProgressDialog(String message) {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).showProgressDialog(message);
        }
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).hideProgressDialog();
        }
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ActivityBase) {
            mControl = ((ActivityBase) activity).getWindowControl();
        }
        if (activity instanceof Handler.Callback) {
            callbackRef = new WeakReference<Handler.Callback>((Handler.Callback) activity);
        }
        if (mHelper == null) {
            mHelper = onCreateHandlerMessager();
        }
        if (mPresenter != null) {
            mPresenter.onAttach(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = getIntentFilter();
        if (filter != null && receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handlerReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(receiver, filter);
        }
        setPageInfo();
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isUseToolbar() && mToolbar == null) {
            ToolbarHelper helper = new ToolbarHelper();
            mToolbar = helper.createToolbar(this, view);
            if (mToolbar != null) {
                String title = getFragmentTitle();
                if (title != null) {
                    mToolbar.setTitle(title);
                }
                addThemeView(mToolbar);
                assembleToolbar();
            }
        }
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mHelper == null) {
            mHelper = onCreateHandlerMessager();
        }
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsOnResume = true;
        if (mHelper != null) {
            mHelper.onResume();
        }
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsOnResume = false;
        if (mHelper != null) {
            mHelper.onPause();
        }
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mHelper != null) {
            mHelper.onStop();
        }
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(APP.getAppContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        if (mHelper != null) {
            mHelper.onDestroy();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter.destroyUI();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
    }

}
