/*
 * Backs a page that loads a plugin and then hands over to it. onActivityCreated reads the plugin
 * id, version and url from the fragment arguments, registers a receiver for plugin download,
 * install and info broadcasts, starts loading and shows the current plugin state. The receiver
 * ignores other plugins' broadcasts and handles the rest on the fragment's handler. A failed
 * action goes to dispatchAction for a web fallback or an error view, a finished download refreshes
 * the state, and the first successful install launches the plugin as an activity or a fragment.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.plugin.dync.PluginInstaller;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.LoadPluginActivity;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

/**
 * 加载插件页
 */
public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment>
{
    public static final String KEY_PLUGIN_ID = "pluginId";
    public static final String KEY_PLUGIN_VERSION = "pluginVersion";
    public static final String KEY_URL = "url";
    public static final String KEY_ACTION_SUCCESS = "actionSuccess";

    /**
     * Target url from the arguments, also used as the web fallback when the plugin is absent or
     * fails to install.
     */
    private String url;
    private String pluginId;
    private double pluginVersion;

    /**
     * 插件是否处理完成
     */
    private boolean actionHandled;

    private ActionObservable.ActionReceiver actionReceiver = new ActionObservable.ActionReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getExtras() == null)
            {
                return;
            }
            // Only broadcasts whose pluginId extra matches this page's plugin, ignoring case, go
            // further.
            if (!intent.getExtras().getString(KEY_PLUGIN_ID).equalsIgnoreCase(pluginId))
            {
                return;
            }

            // The rest runs later on the fragment's handler, so mView is checked again because the
            // page may be gone by then.
            mView.getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mView == null)
                    {
                        return;
                    }
                    // A missing actionSuccess extra counts as success.
                    boolean actionSuccess = intent.getBooleanExtra(KEY_ACTION_SUCCESS, true);
                    if (!actionSuccess)
                    {
                        dispatchAction(intent);
                        return;
                    }

                    if ("action_plugin_download".equalsIgnoreCase(intent.getAction()))
                    {
                        mView.onPluginLoaded(String.valueOf(PluginInstaller.getInstance().getPluginState(pluginId)));
                    }

                    else if ("action_plugin_install".equalsIgnoreCase(intent.getAction()) && !actionHandled)
                    {
                        // actionHandled lets only the first successful install broadcast launch
                        // the plugin, and later ones are skipped. The launcher is resolved from
                        // the url and the fragment arguments.
                        PluginLauncher pluginLauncher = DynamicPluginLauncher.resolveLauncher(url, mView.getArguments());
                        if (pluginLauncher != null && mView != null)
                        {
                            switch (pluginLauncher.mode)
                            {
                                // Mode 1 opens an activity; when the target is LoadPluginActivity
                                // itself, nothing is launched and actionHandled stays false.
                                case 1:
                                {
                                    if (LoadPluginActivity.class != pluginLauncher.targetClass)
                                    {
                                        mView.startActivity(pluginLauncher.createIntent(mView.getActivity()));//以加载插件所在的activity启插件的activity
                                        mView.getActivity().overridePendingTransition(0, 0);
                                        // The loader closes 400 ms after the plugin's activity is
                                        // started. It finishes the whole LoadPluginActivity if
                                        // that hosts the fragment, and otherwise only the
                                        // fragment, without animation.
                                        mView.getHandler().postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (mView == null)
                                                {
                                                    return;
                                                }
                                                if (mView.getActivity() instanceof LoadPluginActivity)
                                                {
                                                    mView.getActivity().finish();
                                                }
                                                else
                                                {
                                                    mView.finishWithoutAnimation();
                                                }

                                            }
                                        }, 400);
                                        actionHandled = true;
                                    }
                                    break;
                                }
                                // Mode 2 swaps this fragment for the plugin's fragment and passes
                                // on the request code. If no fragment can be created, the
                                // installer starts the plugin directly, and a LoadPluginFragment
                                // target is skipped as in mode 1.
                                case 2:
                                {
                                    if (LoadPluginFragment.class != pluginLauncher.targetClass)
                                    {
                                        BaseFragment nextFragment = pluginLauncher.createFragment();
                                        if (nextFragment != null)
                                        {
                                            nextFragment.setRequestCode(mView.getRequestCode());
                                            mView.getCoverFragmentManager().replaceFragment(mView, nextFragment);
                                        }
                                        else
                                        {
                                            PluginInstaller.getInstance().startPlugin(pluginId);
                                        }
                                        actionHandled = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                }
            });
        }
    };

    public LoadPluginPresenter(LoadPluginFragment view)
    {
        super(view);
    }

    /**
     * Handles failed actions. An info broadcast flagged noPlugin, or a failed install, falls back
     * to a non-empty url. Inside LoadPluginActivity it opens ActivityOnline with the url and
     * finishes; otherwise, given a cover fragment manager and a url starting with http in any
     * case, it swaps in a WebFragment built from the same arguments. Every other case, including
     * failed downloads, shows an error for the action.
     */
    private void dispatchAction(Intent intent)
    {
        String action = intent.getAction();
        if (("action_plugin_info".equalsIgnoreCase(action) && intent.getBooleanExtra("noPlugin", false))
                || "action_plugin_install".equalsIgnoreCase(action))
        {
            if (!STR.isEmpty(url))
            {
                if (mView.getActivity() instanceof LoadPluginActivity)
                {
                    Intent onlineIntent = new Intent(mView.getActivity(), ActivityOnline.class);
                    onlineIntent.putExtra(KEY_URL, url);
                    mView.startActivity(onlineIntent);
                    Util.overridePendingTransition(mView.getActivity(), 0, 0);
                    mView.getActivity().finish();
                    return;
                }

                if (mView.getCoverFragmentManager() != null && url.toLowerCase().startsWith("http"))
                {
                    CoverFragmentManager coverFragmentManager = mView.getCoverFragmentManager();
                    coverFragmentManager.replaceFragment(mView, WebFragment.newInstance(mView.getArguments()));
                    return;
                }
            }
        }

        mView.showError(action);

    }

    /**
     * Retries loading for info and download actions and ignores other actions.
     */
    public void onPluginAction(String action)
    {
        if ("action_plugin_info".equalsIgnoreCase(action) || "action_plugin_download".equalsIgnoreCase(action))
        {
            PluginInstaller.getInstance().loadPlugin(pluginId, pluginVersion, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_plugin_download");
        intentFilter.addAction("action_plugin_install");
        intentFilter.addAction("action_plugin_info");
        // The receiver is registered before loadPlugin runs below, so it is listening while
        // loading proceeds.
        ActionManager.registerBroadcastReceiver(actionReceiver, intentFilter);

        if (mView.getArguments() != null)
        {
            url = mView.getArguments().getString(KEY_URL);
            pluginId = mView.getArguments().getString(KEY_PLUGIN_ID);
            pluginVersion = mView.getArguments().getDouble(KEY_PLUGIN_VERSION);
        }

        if (STR.isEmpty(pluginId))//缺少插件id
        {
            // Without a plugin id the page is closed, either by finishing LoadPluginActivity or
            // through the cover fragment manager.
            if (mView.getActivity() instanceof LoadPluginActivity)
            {
                mView.getActivity().finish();
            }
            else if (mView.getCoverFragmentManager() != null)
            {
                mView.getCoverFragmentManager().finishFragment(mView);
            }
        }

        // The isload argument defaults to true; when it is false, no load starts here, but the
        // current state is still shown.
        boolean isLoad = mView.getArguments().getBoolean("isload", true);

        if (isLoad)
        {
            PluginInstaller.getInstance().loadPlugin(pluginId, pluginVersion, false);
        }
        // Shows the state at once, before any broadcast arrives.
        mView.onPluginLoaded(String.valueOf(PluginInstaller.getInstance().getPluginState(pluginId)));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        ActionManager.unregisterBroadcastReceiver(actionReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loading is requested again on every resume, with the id and version read at creation.
        PluginInstaller.getInstance().loadPlugin(pluginId, pluginVersion, false);
    }

}
