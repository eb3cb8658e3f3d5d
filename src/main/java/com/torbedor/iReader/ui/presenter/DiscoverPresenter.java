/*
 * Drives the discover page by parsing discover JSON from either the HTTP cache or a network
 * response and pushing the result to the fragment on the UI thread. Both sources go through
 * loadData, which tells them apart by a flag. Once network data has been shown, isLoadingData
 * makes refresh return early until an account change resets it and blanks the page. Item clicks
 * open the item's URL through the plugin launcher and store the item's focus value, so its red
 * point is hidden afterwards.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpCacheAvailableListener;
import com.torbedor.net.OnHttpEventListener;

import java.util.Map;

import org.json.JSONException;

public class DiscoverPresenter extends FragmentPresenter<DiscoverFragment> implements OnHttpEventListener, OnHttpCacheAvailableListener
{
    public static final String TAG = "DiscoverPresenter";
    private Activity           activity;
    private HttpChannel        httpChannel;

    /**
     * Cleared by HTTP event codes 0 and 5.
     */
    private boolean            requesting;
    /**
     * Set only after network (non-cache) content has parsed; while it is true, refresh returns at
     * once.
     */
    private boolean            isLoadingData;
    private DiscoverData       discoverData;

    //账号切换后清空发现页
    private IAccountChangeCallback accountCallback = new IAccountChangeCallback()
    {
        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName)
        {
            return false;
        }

        // Resets isLoadingData so the next refresh is not skipped, and blanks the page on the UI
        // thread; the attach check avoids touching a detached fragment.
        @Override
        public boolean onAfterAccountChange(String oldUserName, String newUserName)
        {
            isLoadingData = false;
            IreaderApplication.getInstance().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isViewAttached())
                    {
                        clearView();
                    }
                }
            });
            return false;
        }
    };

    public DiscoverPresenter(DiscoverFragment view)
    {
        super(view);
    }

    /**
     * Returns true only when the parsed data has at least one item, so an empty list is neither
     * shown nor reported as usable cache. Parse errors leave the result false, and a
     * JSONCodeException is shown as a toast only for network data, so a bad cache fails silently.
     */
    private boolean loadData(String content, final boolean isCancheData)//content是json数据 discoverData 会重新new
    {
        boolean result = false;
        try
        {
            discoverData = new DiscoverData(content);
            if (!isCancheData)
            {
                isLoadingData = true;
            }
            if (discoverData.items.size() != 0)//有子项
            {
                //在主线程显示
                IreaderApplication.getInstance().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isViewAttached())
                        {
                            getView().showDiscover(discoverData);
                        }
                    }
                });
                result = true;
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (JSONCodeException e1)
        {
            e1.printStackTrace();
            if (!isCancheData)
            {
                APP.showToast(e1.getMessage());
            }
        }
        return result;
    }

    private void clearView()
    {
        //显示空的发现页数据
        getView().showDiscover(new DiscoverData());
    }

    /**
     * Uses the activity captured in onCreate, so a call before onCreate passes a null activity.
     */
    public void openUrl(String url)
    {
        DynamicPluginLauncher.launchUrl(activity, URL.appendURLParamNoSign(url), null);
    }

    public void onItemClick(LineItemData data)//点击每个item 打开链接并记录红点
    {
        if (TextUtils.isEmpty(data.url))
        {
            return;
        }
        // Items with an empty url do nothing; the others get pca=discovery added through
        // Util.pinUrlParam before opening.
        openUrl(Util.pinUrlParam(data.url, "pca=discovery"));
        if (data.focus.enabled)
        {
            // Storing focus.value under the red-point key makes hasRedPoint false for this item
            // until a different value arrives.
            SPHelper.getInstance().setInt(getRedPointKey(data), data.focus.value);
        }
    }

    public void refresh()
    {
        if (isLoadingData)
        {
            return;
        }
        if (requesting)
        {
        }
    }

    /**
     * The id is used directly as the SPHelper key, so callers pass getRedPointKey(data). For
     * example, with focus.value 3 and nothing stored, the default 0 differs, so the result is
     * true; after a click stores 3, it is false. A disabled focus never shows a red point.
     */
    public boolean hasRedPoint(String id, final LineItemData.Focus focus)
    {
        if (focus.enabled)
        {
            int result = SPHelper.getInstance().getInt(id, 0);
            return result != focus.value;
        }
        return false;
    }


    @Override
    public boolean handleMessage(Message msg)
    {
        int what = msg.what;
        boolean ret = false;
        switch (what)
        {
            case 910030://tab点击刷新
                if (isViewAttached())
                {
                    ret = true;
                    getView().resetView();
                    // Resets the view before refreshing, then logs a tab-bar click event built
                    // from the field map.
                    refresh();
                    Map<String, String> map = new ArrayMap<>();
                    map.put("page_type", "tab_bar");      //页面标识
                    map.put("cli_res_type", "fn_tab");    //资源类型
                    map.put("cli_res_id", "2");           //资源id
                    map.put("act_type", "top");           //动作类型
                    BEvent.clickEvent(map,true,null);
                }
                break;
            default:
                break;
        }
        return ret ? true : super.handleMessage(msg);
    }

    @Override
    public boolean isCacheAvailable(String content)
    {
        return loadData(content, true); // 本地缓存读取

    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int eventCode, Object param)
    {
        switch (eventCode)
        {
            // Both codes clear requesting, but only code 5 carries the response body, as a String
            // parsed as network data.
            case 0:
                requesting = false;
                break;
            case 5:
                requesting = false;
                String content = (String) param;
                loadData(content, false);
                break;
            default:
                break;
        }
    }

    public String getRedPointKey(LineItemData data)
    {
        return "discover_red_point_" + data.id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getView().getActivity();
        // Registered here and removed in onDestroy, so the callback lives exactly as long as the
        // presenter.
        Account.getInstance().addAccountChangeCallback(accountCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        clearView();
        refresh();
    }

    @Override
    public void onResume()
    {
        refresh();
        // Each resume also asks TaskMgr to upload its tasks.
        TaskMgr.getInstance().uploadTasks();
    }

    @Override
    public void onDestroy()
    {
        Account.getInstance().removeAccountChangeCallback(accountCallback);
        super.onDestroy();
    }

}
