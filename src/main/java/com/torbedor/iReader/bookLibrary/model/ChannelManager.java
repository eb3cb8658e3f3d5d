/*
 * Keeps one in-memory map of the user's channel list, stored under CHANNEL_MY_KEY, and turns
 * channel keys into tab positions in that list. getChannelMap builds the map lazily from stored
 * ChannelData, or from a one-entry default list when nothing is stored. selectCategoryWithCallback
 * requests fresh data over HTTP, applies it, stores it and then posts message 210006.
 * resetChannels tears down the listed channels' fragments and drops the map so the next
 * getChannelMap rebuilds it. findTabIndex checks drama-campaign and bottom-bar rules before a
 * plain key match.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.cihuai.channel.ChannelHelper;
import com.dj.cihuai.db.ChannelDao;
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.detail.ToufangDramaHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DgConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.NaviManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.ChannelFragmentClient;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelManager {
    /**
     * The JVM creates INSTANCE once, on the first getInstance call, so the constructor and its
     * default channel run a single time.
     */
    private static class ChannelManagerHolder {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }

    public static final String SHORT_PLAY_CHANNEL_ID = "SHORTPLAY02";  // 短剧频道ID
    public static final String FEED_KEY = "feed";

    /**
     * Cached stored data, read from ChannelDao at most once until resetChannels clears dataLoaded.
     */
    private ChannelData channelData;
    private String selectedChannelKey;
    /**
     * Filled by the constructor with exactly one channel, and used whenever a parsed channel list
     * comes back empty.
     */
    private ArrayList<Channel> defaultChannels = new ArrayList<>();
    /**
     * Null means "not built yet"; getChannelMap rebuilds it on demand.
     */
    private Map<String, ArrayList<Channel>> channelMap;
    public static final String CHANNEL_MY_KEY = "channel_my"; // 频道
    public static final String CHANNEL_ACTIVITY_KEY = "channel_activity"; // 频道
    public static final String CHANNEL_MORE_KEY = "channel_more"; // 频道
    public static final String CHANNEL_MANAGER_NAME = "Channel_Manager";


    /**
     * While true, applyChannelData leaves the category-derived selected key alone instead of
     * replacing it with the stored selectedKey.
     */
    public static boolean hasCategory = false; // 是否选择过分类

    private boolean dataLoaded;
    /**
     * Set once any request finishes, on success or failure; until then applyChannelData lists no
     * channels.
     */
    private boolean requestDone;

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.INSTANCE;
    }

    private ChannelManager() {
        createRecommendChannel();
    }

    private void createRecommendChannel() {
        Channel channel;
        // The loop runs once. Only for sUrlType 1, 2 or 3 does the channel get an id, name and
        // URL, for example URL_BASE_PHP + "/zybk/channel/index?showFloatAd=false&key=MF0069".
        // Otherwise it stays a bare native channel.
        for (int i = 0; i < 1; i++) {
            channel = new Channel();
            if (0 == i && (DgConfig.sUrlType == 1 || DgConfig.sUrlType == 2 || DgConfig.sUrlType == 3)) {
                channel.id = getRecommendChannelId();
                channel.name = "推荐";
                channel.url = URL.URL_BASE_PHP + "/zybk/channel/index?showFloatAd=false&key=" + channel.id;
                channel.type = "channel";
            }
            channel.isNative = true;
            defaultChannels.add(channel);
        }
    }

    private static String getRecommendChannelId() {
        return "MF0069";
    }

    /**
     * A null argument deletes the stored data, and anything else is inserted.
     */
    public void saveChannelData(ChannelData channelData) {
        if (null == channelData) {
            ChannelDao.getInstance().delete(null);
            return;
        }
        ChannelDao.getInstance().insert(channelData);
    }

    /**
     * Fragments are destroyed before the map is dropped, because the channels that hold them are
     * reached only through the map. Clearing dataLoaded makes the next load query storage again.
     */
    public synchronized void resetChannels() {
        dataLoaded = false;
        channelData = null;
        if (channelMap != null) {
            ArrayList<Channel> channels = channelMap.get(CHANNEL_MY_KEY);
            destroyChannelFragments(channels);
        }
        channelMap = null;
    }

    public void setSelectedChannelKey(String selectedChannelKey) {
        this.selectedChannelKey = selectedChannelKey;
        SPHelper.getInstance().setString("sp_key_preference_channel_key", selectedChannelKey); // 保存一份
    }

    public void selectCategory(String extra_params) {
        selectCategoryWithCallback(extra_params, null);
    }

    /**
     * categoryParams is built even for empty input, giving "&categories=". For example, "1" with
     * sUrlType 1 selects key PR3001, rebuilds the map and broadcasts the preference. If no key is
     * found, the reset and broadcast are skipped, but the request below is still sent.
     */
    public void selectCategoryWithCallback(String extra_params, final Runnable afterFetch) {
        hasCategory = !TextUtils.isEmpty(extra_params);
        String categoryParams = "&categories=" + extra_params;
        if (hasCategory) {
            setSelectedChannelKey(getCategoryChannelKey(categoryParams));
            if (!TextUtils.isEmpty(selectedChannelKey)) {
                resetChannels();
                // Rebuilds the map from storage right away, so callers are not left with a null
                // map while the request is pending.
                getChannelMap();
                Intent mIntent = new Intent();
                mIntent.setAction("com.torbedor.iReader.dj.guidePreference");
                mIntent.putExtra("user_ori_prefer", extra_params);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(mIntent);
            }
        }
        ChannelHelper.getInstance().requestChannelData(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int what, Object msg) {
                switch (what) {
                    case 0:                                    // 请求失败
                        requestDone = true;
                        // Clears the map so the next getChannelMap rebuilds it from storage.
                        // Because requestDone is now true, that rebuild uses real channels rather
                        // than an empty list.
                        channelMap = null;
                        APP.sendEmptyMessage(210006);
                        break;
                    case 5: //请求频道管理数据
                        final String json = (String) msg;
                        ChannelData channelData = ChannelHelper.getInstance().parseChannelData(json);
                        // Falls back from the parsed response to stored data and then to the
                        // one-entry default list, so applyChannelData always gets non-null data
                        // here.
                        if (channelData == null) {
                            channelData = loadChannelData();
                            if (channelData == null) {
                                channelData = buildDefaultChannelData();
                            }
                        }
                        // Must come before applyChannelData; otherwise the apply would store an
                        // empty list.
                        requestDone = true;
                        applyChannelData(channelData);
                        saveChannelData(channelData);
                        // Runs after the map and storage are updated, so the callback sees the new
                        // channels.
                        if(afterFetch != null) afterFetch.run();
                        APP.sendEmptyMessage(210006);

                        break;
                }
            }
        }, categoryParams);
    }

    /**
     * Non-null data always leaves a map in place. Null data only empties an existing map.
     */
    private synchronized void applyChannelData(ChannelData channelData) {
        if (channelData != null) {
            final ArrayList<Channel> myChannels = ChannelHelper.parseChannels(channelData.channels, 0);
            if (channelMap == null) {
                channelMap = new ConcurrentHashMap<String, ArrayList<Channel>>();
            }
            // Before any request has finished, an empty list is stored, so no tabs come from
            // cached data yet.
            if (requestDone) {
                if (myChannels.isEmpty()) {
                    channelMap.put(CHANNEL_MY_KEY, defaultChannels);
                } else {
                    channelMap.put(CHANNEL_MY_KEY, myChannels);
                }
            } else {
                channelMap.put(CHANNEL_MY_KEY, new ArrayList<Channel>());
            }
            if (!hasCategory) {
                setSelectedChannelKey(channelData.selectedKey);
            }
        } else if (channelMap != null) {
            channelMap.clear();
        }
    }

    /**
     * Serializes the default channels with ChannelHelper.toJson and leaves selectedKey unset.
     */
    private ChannelData buildDefaultChannelData() {
        ChannelData channelData = new ChannelData();
        channelData.channels = ChannelHelper.toJson(defaultChannels, 0);
        return channelData;
    }

    private ChannelData loadChannelData() {
        if (!dataLoaded) {
            dataLoaded = true;
            channelData = ChannelDao.getInstance().queryChannelData();
        }
        return channelData;
    }

    /**
     * A null list gives size 0, so nothing is done. WebFragments first lose their scroll listener.
     */
    private void destroyChannelFragments(final ArrayList<Channel> channels) {
        int size = channels != null ? channels.size() : 0;
        for (int i = 0; i < size; i++) {
            Channel channel = channels.get(i);
            ChannelFragmentClient client = channel.mFragmentClient;
            if (client != null) {
                if (client.getFragment() != null && client.getFragment() instanceof WebFragment &&
                        ((WebFragment) client.getFragment()).getWebView() != null) {
                    ((WebFragment) client.getFragment()).getWebView().clearScrollContainersListener();
                }
                // Lifecycle callbacks are called directly, from detach through destroy, for every
                // fragment except LoadPluginFragment. The reference is then cleared so the
                // fragment is not reused.
                if (client.getFragment() != null && !(client.getFragment() instanceof LoadPluginFragment)) {
                    client.getFragment().onDetach();
                    client.getFragment().onPause();
                    client.getFragment().onStop();
                    client.getFragment().onDestroyView();
                    client.getFragment().onDestroy();
                    channel.mFragmentClient = null;
                }
            }
        }
    }

    public String getSelectedChannelKey() {
        return selectedChannelKey;
    }

    /**
     * Both branches pass non-null data to applyChannelData, so the map is non-null when this first
     * build returns.
     */
    public synchronized Map<String, ArrayList<Channel>> getChannelMap() {
        if (channelMap == null) {
            channelData = loadChannelData();
            if (channelData == null) {
                applyChannelData(buildDefaultChannelData());
            } else {
                applyChannelData(channelData);
            }
        }
        return channelMap;
    }

    /**
     * 根据 key 查找下标
     *
     * @param key 查找的key
     * @return 频道下标，没找到返回 0
     */
    public synchronized int findTabIndex(String key) {
        checkReadClubKey(key);
        LOG.I("reyun_welfare_", "ChannelManager key = " + key);

        // The field is read once, so the loop uses a single map even if the failure callback sets
        // the field to null.
        Map<String, ArrayList<Channel>> channelMap = this.channelMap;
        int index = 0;
        if (!TextUtils.isEmpty(key) && channelMap != null) {
            final ArrayList<Channel> channelTemp = channelMap.get(CHANNEL_MY_KEY);
            if (null != channelTemp) {
                int size = channelTemp.size();
                // Each position is checked in order: campaign channel, default drama channel,
                // bottom-bar store channel, then a plain key match. The first three return at the
                // first hit, while a plain match keeps the last hit. For example, with [A, B, A]
                // and key A, the result is 2.
                for (int i = 0; i < size; i++) {
                    /* 短剧投放承接到书城时，定位到投放频道 */
                    if ((ToufangDramaHelper.INSTANCE.isTFUnderTake())
                    && ToufangDramaHelper.INSTANCE.isTF2BookStore() && !TextUtils.isEmpty(ToufangDramaHelper.INSTANCE.getMTFChannel())
                    && !TextUtils.isEmpty(channelTemp.get(i).id) && (ToufangDramaHelper.INSTANCE.getMTFChannel()).equals(channelTemp.get(i).id)) {
                        LOG.I("reyun_welfare_", "识别为短剧投放，跳转到书城,对应跳到 " + ToufangDramaHelper.INSTANCE.getMTFChannel());
                        ToufangDramaHelper.INSTANCE.setMIsAlreadyInTFChannel(true);
                        return i;
                    }
                    /* 如果是短剧投放，但是没有拉到投放信息，判断频道，指定到 channel 上 */
                    if (!ToufangDramaHelper.INSTANCE.isTFUnderTake() && !TextUtils.isEmpty(ToufangDramaHelper.INSTANCE.getMDefaultChannel())) {
                        LOG.I("reyun_welfare_", "识别为短剧投放，但是没有拉到承接信息，默认定位到看剧 channel");
                        if (!TextUtils.isEmpty(channelTemp.get(i).id) && channelTemp.get(i).id.equals(ToufangDramaHelper.INSTANCE.getMDefaultChannel())) {
                            return i;
                        }
                    }

                    /* 用户上次停留底bar如果是 store的bar，定位到对应频道 */
                    if (NaviManager.INSTANCE.defaultBarIsStore() && !TextUtils.isEmpty(channelTemp.get(i).id) && NaviManager.INSTANCE.getChannelKey().equals(channelTemp.get(i).id)) {
                        // 如果是短剧，则额外触发下刷新流程
                        if(NaviManager.INSTANCE.getChannelKey().equals("SHORTPLAY03")){
                            BookLibraryFragment.isVideoChannelShow = true;
                            MainTabConfig.isTabRedDotVisible = true;
                            MainTabConfig.isBoxCountdownActive = true;
                            MainTabConfig.isTabSwitchPending = true;
                            APP.sendEmptyMessage(11001);
                            LOG.I("reyun_welfare_", "后续冷启动承接channel到书城视频频道，提前刷新底bar颜色");
                        }

                        return i;
                    }


                    // 否则正常走流程
                    if (key.equals(channelTemp.get(i).id)) {
                        LOG.I("reyun_welfare_", "非投放，index = " + index);
                        index = i;
                    }
                }
            }
        }
        LOG.I("reyun_welfare_", "return  index = " + index);

        // Stays 0 when the key is empty, the map is null or nothing matches.
        return index;
    }

    /**
     * Uses the remembered selected key, which may have been set from stored data or from a
     * category.
     */
    public int getCurrentChannelIndex() {
        return findTabIndex(selectedChannelKey);
    }

    private void checkReadClubKey(String key) {
        if ("ch_readClub".equals(key)) {
        }
    }

    public int indexOfKey(String key) {
        return -1;
    }

    /**
     * Takes the full "&categories=N" string. Only N of 1 or 2 with sUrlType 1, 2 or 3 yields a
     * key. Every other case, including case 1 with another sUrlType, which carries on into case
     * 2's checks, returns "".
     */
    private String getCategoryChannelKey(String extra_params) {
        switch (extra_params) {
            case "&categories=1":
                if (DgConfig.sUrlType == 1) {
                    return "PR3001";
                } else if (DgConfig.sUrlType == 2 || DgConfig.sUrlType == 3) {
                    return "MF0062";
                }
            case "&categories=2":
                if (DgConfig.sUrlType == 1) {
                    return "PR3002";
                } else if (DgConfig.sUrlType == 2 || DgConfig.sUrlType == 3){
                    return "MF0063";
                }
        }
        return "";
    }

    public synchronized String getLastKey() {
        return null;
    }
}
