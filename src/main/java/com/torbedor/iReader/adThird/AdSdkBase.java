/*
 * Builds ad SDK initialization result events as string maps and sends them through PluginRely with
 * a fixed plugin name and that plugin's version; the per-platform holder classes extend it to
 * reach the two report methods.
 */
package com.torbedor.iReader.adThird;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

public class AdSdkBase
{

    private static final String TAG = "BaseSdkHolder";

    /**
     * Empty or null maps are dropped, and the map is logged as JSON only in debuggable builds.
     */
    private static void reportEvent(Map<String, String> map)
    {
        if (Util.isEmpty(map))
        {
            if (PluginRely.isDebuggable())
            {
                LOG.I(TAG, "map is empty");
            }
            return;
        }
        if (PluginRely.isDebuggable())
        {
            LOG.I(TAG, JSON.toJSONString(map));
        }
        PluginRely.adShowEvent2(map, "pluginwebdiff_djad",  String.valueOf( PluginManager.getPluginVersion("pluginwebdiff_djad")));
    }

    public static void reportInitFail(String errorCode, String adPlatform)
    {
        Map<String, String> map = new HashMap<>();
        map.put("action_type", "sdk_suc");
        map.put("ad_source", adPlatform);
        // standby1 "0" marks failure, and standby2 carries the caller's error code, such as "0" or
        // "-1000".
        map.put("standby1", "0");
        map.put("standby2", errorCode);
        reportEvent(map);
    }

    public static void reportInitSuc( String adPlatform)
    {
        Map<String, String> map = new HashMap<>();
        map.put("action_type", "sdk_suc");
        map.put("ad_source", adPlatform);
        map.put("standby1", "1");
        reportEvent(map);
    }

 }
