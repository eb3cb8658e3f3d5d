/*
 * Fetches the map of loaded plugin manifests from PluginManager and hands each manifest to the
 * attached fragment, in the map's iteration order.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.ui.fragment.DgViewFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DgViewPresenter extends FragmentPresenter<DgViewFragment>
{

    public DgViewPresenter(DgViewFragment view)
    {
        super(view);
    }


    /**
     * Calls showPlugin once for each map entry, so an empty map shows nothing.
     */
    public void loadPlugins()
    {
        HashMap<String, Plug_Manifest> plugMaps = PluginManager.getLoadedDiffPlugin();
        Set<String> set = plugMaps.keySet(); // 使用 map 管理插件
        Iterator<String> iter = set.iterator();
        while (iter.hasNext())
        {
            String key = iter.next();
            Plug_Manifest instance = plugMaps.get(key);
            getView().showPlugin(instance);
        }
    }
}
