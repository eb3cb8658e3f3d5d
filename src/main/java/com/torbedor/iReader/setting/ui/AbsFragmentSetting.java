/*
 * Base for preference-screen fragments on the settings pages, forwarding each lifecycle callback
 * to an optional presenter and owning a HandlerMessageHelper. A message reaching handleMessage is
 * offered first to the presenter and then to the host activity, which is held weakly. onAttach and
 * onActivityCreated both create the helper, so it exists before onStart, onResume, onPause, onStop
 * and onDestroy use it without null checks. It also sets up the toolbar and list appearance,
 * reports screens to analytics, and adds preferences on demand, reusing one that findPreference
 * already returns for the key.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dj.cihuai.R;
import com.torbedor.analytics.ScreenAutoTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.TtsNew.floatView.TtsFloatViewManager;
import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarHelper;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsFragmentSetting<P extends FragmentPresenter>
        extends PreferenceFragment implements Handler.Callback, BaseView<P>, OnThemeChangedListener,
        IAddThemeView, IToolbar, ScreenAutoTracker {

    /**
     * Null until onAttach, and replaced in onActivityCreated; getMessageHandler returns null
     * before onAttach.
     */
    protected HandlerMessageHelper messageHelper = null;
    /**
     * Optional: every lifecycle override checks it for null before forwarding.
     */
    protected P presenter;

    /**
     * Weak so the fragment does not keep the host activity reachable; set only when the activity
     * implements Handler.Callback.
     */
    private WeakReference<Handler.Callback> callbackRef;

    protected SettingPreferences themeHelper;

    /**
     * Found in onViewCreated; onResume dereferences it without a check.
     */
    protected ListView listView;

    protected ZYToolbar toolbar;


    /**
     * Empty toolbar hooks for subclasses to override.
     */
    @Override
    public void assembleToolbar() {

    }

    @Override
    public void onNavigationClick(View v) {

    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }


    /**
     * Left empty, so the toolbar passed in by initToolbar is registered only if a subclass
     * overrides this.
     */
    @Override
    public void addThemeView(OnThemeChangedListener view) {
    }

    @Override
    public void addThemeView(View view, String name, int id) {
    }

    @Override
    public void onThemeChanged(boolean isNightTheme) {

    }

    /**
     * Returns the existing preference for the key, or else appends a new PreferenceColorView to
     * the root screen.
     */
    protected Preference getColorPreference(String key) {
        Preference ph = findPreference(key);
        if (ph == null) {
            ph = new PreferenceColorView(getActivity());
            getPreferenceScreen().addPreference(ph);
        }
        return ph;
    }

    /**
     * Host activities return this from getHandler, so their messages go through the fragment's
     * helper.
     */
    public Handler getMessageHandler() {
        if (messageHelper != null) {
            return messageHelper.getHandler();
        }
        return null;
    }

    /**
     * The host must be an ActivityBase; any other activity makes the cast throw
     * ClassCastException.
     */
    public void hideProgressDialog2() {
        ((ActivityBase) getActivity()).hideProgressDialog();
    }

    /**
     * Overridable factory, called from onAttach and onActivityCreated.
     */
    protected HandlerMessageHelper createMessageHelper() {
        return new HandlerMessageHelper<>(getActivity(), this, this);
    }

    /**
     * Does nothing when no preference has the key.
     */
    protected void removePreference2(String key) {
        Preference item = findPreference(key);
        if (item != null) {
            getPreferenceScreen().removePreference(item);
        }
    }


    /**
     * Stops early if the helper finds no toolbar; otherwise it turns on the shadow and hands the
     * toolbar to addThemeView.
     */
    protected void initToolbar(View decorView) {
        ToolbarHelper helper = new ToolbarHelper();
        toolbar = helper.createToolbar(this, decorView);
        if (toolbar == null) {
            return;
        }
        helper.setShowShadow(true);
        addThemeView(toolbar);

    }

    /**
     * Adds a child PreferenceScreen under the group at parentKey unless findPreference already
     * returns one for preferScreenKey. parentKey must name a PreferenceGroup, since it is cast and
     * then used without a null check when a child is added.
     */
    protected void addPreferenceScreen(String parentKey, String preferScreenKey,
                                       String title) {
        Preference preference = findPreference(preferScreenKey);
        PreferenceGroup preGroup = (PreferenceGroup) findPreference(parentKey);
        if (preference == null) {
            preference = getPreferenceManager().createPreferenceScreen(getActivity());
            preference.setTitle(title);
            preference.setKey(preferScreenKey);
            preGroup.addPreference(preference);
        }
    }


    /**
     * 统计代码
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Any exception while building gives null rather than a partial object.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("$screen_name", getScreenName());
            jsonObject.put("$title", getPageTitle());
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取屏幕名称
     */
    protected String getScreenName() {
        return null;
    }

    /**
     * Subclasses override these to label the page for tracking; onResume also passes the screen
     * name to the TTS float view as the current page.
     */
    protected String getPageTitle() {
        return null;
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The presenter decides first. The activity callback is asked only when there is no
        // presenter or it returns false, and the result is false once the activity has been
        // collected.
        if (presenter != null && presenter.handleMessage(msg)) {
            return true;
        }
        return callbackRef != null && callbackRef.get() != null && callbackRef.get()
                .handleMessage(msg);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only activities that implement Handler.Callback receive the messages the presenter
        // leaves unhandled.
        if (activity instanceof Handler.Callback) {
            callbackRef = new WeakReference<Handler.Callback>((Handler.Callback) activity);
        }
        if (presenter != null) {
            presenter.onAttach(activity);
        }
        // Kept if one already exists, although onActivityCreated replaces it anyway.
        if (messageHelper == null) {
            messageHelper = createMessageHelper();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = new SettingPreferences();

        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Always builds a fresh helper, dropping the one made in onAttach.
        messageHelper = createMessageHelper();
        if (presenter != null) {
            presenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on the helper made in onAttach or onActivityCreated.
        messageHelper.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            // The presenter is torn down with onDestroy first, then destroyUI.
            presenter.destroyUI();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.onDetach();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        messageHelper.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        messageHelper.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // The helper resumes before the presenter; tracking follows both.
        messageHelper.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        TtsFloatViewManager.getInstance().setCurrentPage(getScreenName());
        SensorsDataHelper.trackViewScreenObject(this);
        // Needs the list found in onViewCreated; a layout without android.R.id.list makes this
        // throw.
        listView.setBackgroundDrawable(null);
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }


    /**
     * Unlike getColorPreference, this sets the key, so a later call with the same key finds and
     * reuses the preference.
     */
    protected Preference getRightIconPreference(String key, String title) {
        Preference ph = findPreference(key);
        if (ph == null) {
            ph = new PreferenceRightIcon(getActivity());
            ph.setTitle(title);
            ph.setKey(key);
            getPreferenceScreen().addPreference(ph);
        }
        return ph;
    }


    /**
     * Both progress wrappers cast the host to ActivityBase and delegate to it.
     */
    public void showProgressDialog3(final String tips) {
        ((ActivityBase) getActivity()).showProgressDialog(tips);
    }

    public void showProgressDialog2(
            final String tips,
            APP.OnDialogEventListener listener, Object data) {
        ((ActivityBase) getActivity()).showProgressDialog(tips, listener, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        if (listView != null) {
            // Strips the list padding; below Lollipop the themed selector replaces the default
            // one.
            listView.setPadding(0, 0, 0, 0);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                listView.setSelector(R.drawable.theme_item_bg_selector);
            }
        }
        // getView() is the view just created, so the toolbar is looked up in the fragment's own
        // root.
        initToolbar(getView());
        if (presenter != null) {
            presenter.onViewCreated(view, savedInstanceState);
        }
        // Analytics is notified after the presenter has set up its view.
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint and hidden-state changes are reported so analytics can count page
        // views.
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

}
