/*
 * Sends analytics events for the reading-preference page; each call builds a fresh EventMapData
 * with the same page fields, a type string and a one-entry ext map, then hands it to Util.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

public class PreferenceEventReporter 
{

	public static void reportShow(String entry) {
		EventMapData data = new EventMapData();
		data.page_type = "read_prefer";
		data.page_name = "阅读偏好页面";
		data.cli_res_type = "show";
		SimpleArrayMap<String, String> extMap = new ArrayMap<String, String>();
		extMap.put("entry", entry);
		data.ext = extMap;
		// Show events go through Util.showEvent; the open and restore reports use Util.clickEvent.
		Util.showEvent(data);
	}

	public static void reportOpen(String entry) {
		EventMapData data = new EventMapData();
		data.page_type = "read_prefer";
		data.page_name = "阅读偏好页面";
		data.cli_res_type = "open";
		SimpleArrayMap<String, String> extMap = new ArrayMap<String, String>();
		extMap.put("entry", entry);
		data.ext = extMap;
		Util.clickEvent(data);
	}
	
	public static void reportRestore(String area) {
		EventMapData data = new EventMapData();
		data.page_type = "read_prefer";
		data.page_name = "阅读偏好页面";
		data.cli_res_type = "restore";
		SimpleArrayMap<String, String> extMap = new ArrayMap<String, String>();
		// The area value is stored under the key "entry", the same key the other reports use.
		extMap.put("entry", area);
		data.ext = extMap;
		Util.clickEvent(data);
	}
}
