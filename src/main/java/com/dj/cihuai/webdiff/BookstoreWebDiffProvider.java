/*
 * Decides which bookstore web pages are rendered by the native bookstore diff plugin and supplies
 * that plugin's name, version and style payload. checkRule matches a URI against its query
 * parameters and a static table of page keys. getPluginInfo then returns the plugin name, the
 * version from getVersion, an empty string and the style JSON for the URI's key. The loaded
 * bookstore plugin version is cached in a static field and decides the style of feature pages.
 */
package com.dj.cihuai.webdiff;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.PluginUrlParser;

import java.util.HashMap;

import org.json.JSONObject;

public class BookstoreWebDiffProvider extends WebDiffProvider{
    public static final String pluginName = "pluginwebdiff_bookstore";
    /**
     * Cached plugin version; 0.0 means not yet read, so loading is retried on each getStyleJson
     * call until a value is stored.
     */
    private static Double version = 0.0;
    /**
     * Keys mapped to true are page keys served natively; putting an existing key again just
     * overwrites it with the same value.
     */
    private final static HashMap<String, Boolean> featureFlags = new HashMap(128);
    static{
        featureFlags.put("ch_feature_feed", true);
        featureFlags.put("ch_feature", true);
        featureFlags.put("ch_male", true);
        featureFlags.put("ch_female", true);
        featureFlags.put("ch_publish", true);
        featureFlags.put("ch_cartoon", true);
        featureFlags.put("ch_femaleAncRoman", true);
        featureFlags.put("ch_femaleModRoman", true);
        featureFlags.put("ch_maleFant", true);
        featureFlags.put("ch_maleCity", true);
        featureFlags.put("ch_pubForLiter", true);
        // The only flag that can be false: it is true only when the app version code is at least
        // 640, and a false flag does not match in checkRule.
        featureFlags.put("ch_readClub", PluginUrlParser.getAppVersionCode() >= 640);
        featureFlags.put("PR1300", true);

        featureFlags.put("PR1567", true);
        featureFlags.put("PR1568", true);
        featureFlags.put("PR1569", true);
        featureFlags.put("PR1570", true);

        featureFlags.put("TC9", true);
        featureFlags.put("TC8", true);
        featureFlags.put("TC5", true);
        featureFlags.put("TC6", true);
        featureFlags.put("TC11", true);

        featureFlags.put("ch_net", true);
        featureFlags.put("ceshi-hk", true);
        featureFlags.put("csbd-xys", true);
        featureFlags.put("cs_recser", true);
        featureFlags.put("ch_male_v2", true);
        featureFlags.put("ch_female_v2", true);
        featureFlags.put("ch_publish_v2", true);
        featureFlags.put("ch_cartoon_v2", true);

        featureFlags.put("ch_magezine", true);
        featureFlags.put("ch_free", true);
        featureFlags.put("PR109", true);
        featureFlags.put("ch_pub_xiaoshuo", true);
        featureFlags.put("PR504", true);
        featureFlags.put("ch_pub_duxinshu", true);
        featureFlags.put("ch_pub_yingxiao", true);
        featureFlags.put("ch_pub_zhuanqian", true);
        featureFlags.put("ch_pub_yuer", true);
        featureFlags.put("ch_pub_liangxing", true);
        featureFlags.put("ch_pub_junshi", true);
        featureFlags.put("ch_pubJingguan", true);
        featureFlags.put("ch_pubLizhi", true);
        featureFlags.put("PR105", true);
        featureFlags.put("ch_pub_lishi", true);
        featureFlags.put("PR504", true);
        featureFlags.put("ch_pub_zhichang", true);
        featureFlags.put("ch_pubKeji", true);
        featureFlags.put("ch_pubShenghuo", true);
        featureFlags.put("ch_pubWenxue", true);
        featureFlags.put("4B140", true);
        featureFlags.put("PR1500", true);
        featureFlags.put("PR983", true);
        featureFlags.put("0B211", true);
        featureFlags.put("0B111", true);

        featureFlags.put("ch_pubSale", true);
        featureFlags.put("4B143", true);
        featureFlags.put("ch_7.0qiwen", true);
        featureFlags.put("PR087", true);
        featureFlags.put("PR088", true);
        featureFlags.put("4B142", true);

        featureFlags.put("PR109", true);
        featureFlags.put("PR148", true);
        featureFlags.put("PR147", true);

        featureFlags.put("PR961", true);

        featureFlags.put("PR909", true);
        featureFlags.put("0B213", true);
        featureFlags.put("PR323", true);
        featureFlags.put("4B160", true);
        featureFlags.put("PR1443", true);
        featureFlags.put("PR265", true);
        featureFlags.put("PR183", true);
        featureFlags.put("PR148", true);
        featureFlags.put("PR1432", true);
        featureFlags.put("PR795", true);

        featureFlags.put("ch_femaleFree", true);
        featureFlags.put("PR121", true);
        featureFlags.put("PR1378", true);
        featureFlags.put("4B800", true);
        featureFlags.put("4B141", true);

        featureFlags.put("PR237", true);
        featureFlags.put("4B364", true);
        featureFlags.put("PR1275", true);
        featureFlags.put("PR1539", true);
        featureFlags.put("PR477", true);
        featureFlags.put("PR1527", true);
        featureFlags.put("PR1528", true);
        featureFlags.put("PR1529", true);
        featureFlags.put("PR1530", true);
        featureFlags.put("PR1535", true);
        featureFlags.put("PR1533", true);
        featureFlags.put("PR1537", true);
        featureFlags.put("ch_earclub", true);
    }

    // Builds {"style": ..., "key": ...}; the feature channels get style 0 while the
    // bookstore plugin version is below 25, read club 3, read club detail 4, all others 1
    public static JSONObject getStyleJson(String key){
        JSONObject styleJson = new JSONObject();
        try{
            // The plugin version is read only while nothing is cached and the app version code is
            // below 700. From 700 on the cache stays 0.0, so the feature keys always get style 0.
            if(version == 0.0 && PluginUrlParser.getAppVersionCode() < 700){
                // The loaded value is handled either as a Double or as text holding a JSON object
                // with a "version" field.
                Object bookstoreVersion = PluginManager.getLoadedDiffPlugin().get(pluginName);
                if(bookstoreVersion != null){
                    if(bookstoreVersion instanceof Double){
                        version = (Double) bookstoreVersion;
                    }
                    else{
                        try{
                            JSONObject versionObj = new JSONObject(bookstoreVersion.toString());
                            String versionStr = versionObj.optString("version");
                            if(versionStr != null){
                                // optString gives an empty string when the field is missing, so
                                // Double.valueOf throws and the catch below leaves the cache at
                                // 0.0.
                                version = Double.valueOf(versionStr);
                            }
                        }catch(Throwable e){

                        }
                    }
                }
            }
            int style = 1;
            // Example: with a cached version of 24.0, key "ch_feature" gives
            // {"style":0,"key":"ch_feature"}; with 25.0 it keeps style 1.
            if("ch_feature".equals(key) || "ch_feature_feed".equals(key) || "PR1300".equals(key)){
                if(version < 25){
                    style = 0;
                }
            }
            else if("ch_readClub".equals(key)){
                style = 3;
            }
            else if("ch_readClub_detail".equals(key)){
                style = 4;
            }
            styleJson.put("style",style);
            styleJson.put("key", key);
        }catch(Exception e){
            e.printStackTrace();
        }
        return styleJson;
    }

    // 1 when the page is rendered natively: forced by isNative, a known key,
    // or a book list request whose section id is not a "bl-" one
    @Override
    public int checkRule(String pkgName, Uri uri) {
        String key = uri.getQueryParameter("key");
        String ca = uri.getQueryParameter("ca");
        String sectionId = uri.getQueryParameter("sectionId");
        String isNative = uri.getQueryParameter("isNative");
        // An explicit isNative=false overrides everything, even a key that is in the table.
        if("false".equals(isNative)){
            return 0;
        }
        // A missing key is looked up as null, which finds no flag. Example:
        // ca=Book.GetList&sectionId=12 returns 1, while sectionId=bl-12 returns 0.
        if("true".equals(isNative) || (featureFlags.get(key) != null && featureFlags.get(key)) || ("Book.GetList".equals(ca) && !TextUtils.isEmpty(sectionId) && !sectionId.contains("bl-"))){
            return 1;
        }
        return 0;
    }

    @Override
    public String getVersion() {
        // Below 700 the fixed version "25" matches the threshold used in getStyleJson; otherwise
        // the largest int is returned as text.
        int version = PluginUrlParser.getAppVersionCode();
        if (version < 700) {
            return "25";
        } else {
            return Integer.MAX_VALUE+"";
        }
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String[] getPluginInfo(String pkgName, Uri uri, int type) {
        // A missing key parameter yields null, which still goes through getStyleJson and gets
        // style 1.
        String key = uri.getQueryParameter("key");
        return new String[]{pluginName,getVersion(),"",getStyleJson(key).toString()};
    }
}
