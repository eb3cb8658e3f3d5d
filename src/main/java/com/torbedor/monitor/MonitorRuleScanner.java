/*
 * Checks an RSA-signed JSON scan configuration and reports storage state to the monitor log. The
 * config holds a "data" string and its "sign"; only after the signature checks out is "data"
 * parsed into rules, grouped by rendered root path. scanAndReport() gives each root's rules to a
 * LogFileIndex, and reportScan() turns its result maps into text blocks. Each block is queued as a
 * type-2 LogEntry on MonitorQueue for the log writer to store. isMonitorEnabled() uses the same
 * check to read a single flag from the config.
 */
package com.torbedor.monitor;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Templete;
import com.torbedor.iReader.tools.Util;
import com.torbedor.monitor.MonitorRuleSet.MonitorRule;
import com.torbedor.monitor.MonitorRuleSet.RuleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorRuleScanner 
{
	/**
	 * Public key given to RSA.doCheck to verify "sign" against the raw "data" string.
	 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDM+GKJ/Fb0tdAQG+otNbB9MGbGt0WKTzpaLTRQaP9hRipD9pWKjMn+Ouus8AxrgY1Z5cthmqZXRCojLj7qQvOvSPo4OUy8J+dBE7oKfE8JP7SpbDwCOZ7RutGM9OJokzkoh9w1n8c3v/GDl4ysYa3iuaBBimGEI3cbThk2yEiUjQIDAQAB";
	
	/**
	 * Creates the list for a root the first time the root is seen; a null map is ignored.
	 */
	private void addRule(Map<String, List<MonitorRule>> rs, String rootPath, MonitorRule r)
	{
		if(rs == null)
			return;
		if(!rs.containsKey(rootPath))
			rs.put(rootPath, new ArrayList<MonitorRule>());
		rs.get(rootPath).add(r);
	}

	/**
	 * Returns null for a null or empty map so the caller sends nothing. Each file takes two
	 * CRLF-ended lines: the absolute path, then the formatted modified time and the length in
	 * bytes joined by "|". Keys that are empty are skipped.
	 */
	private String buildSectionText(RuleType type, Map<String, List<File>> sections)
	{
		if(sections == null)
			return null;
		if(sections.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append("==========");
		switch(type)
		{
		case FileList:
			sb.append("Dir List");
			break;
		case FileListLimitSize:
			sb.append("Dir FileList Limit Size");
			break;
		case FileListLimitExt:
			sb.append("Dir FileList Limit Ext");
			break;
		case FileListLimitSizeExt:
			sb.append("Dir FileList Limit Size Ext");
			break;
		case FileListCount:
			sb.append("Dir List Count");
			break;
		}
		sb.append("==========\r\n");
		Set<String> keys = sections.keySet();
		for(String key : keys)
		{
			if(TextUtils.isEmpty(key))
				continue;
			sb.append("===Path:");
			sb.append(key);
			sb.append("===\r\n");
			List<File>files = sections.get(key);
			if(files != null)
			{
				for(File f : files)
				{
					if(f != null)
					{
						sb.append(f.getAbsolutePath());
						sb.append("\r\n");
						sb.append(Util.getyyyy_MM_dd_hh_mm_ss(f.lastModified()));
						sb.append("|");
						sb.append(f.length());
						sb.append("\r\n");
					}
				}
			}
		}
		sb.append("==========END=========");
		return sb.toString();
	}

	private String sdcardSpaceInfo()
	{
		return "Sdcard Space(MB):"+SDCARD.getStorageFreeSpace();
	}

	private String internalSpaceInfo()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());  
		long blockSize = stat.getBlockSize();  
		long availableBlocks = stat.getAvailableBlocks();  
		// The product is taken in long; for example 4096-byte blocks times 1,000,000 available
		// blocks gives 4,096,000,000 bytes, which would overflow an int.
		return "Internal Space:"+Util.getFileSizeFormatStr(blockSize *availableBlocks);
	}
	
	/**
	 * Builds one LogFileIndex per non-empty root and reports it at once, so roots are reported in
	 * the map's key order.
	 */
	private void scanAndReport(Map<String, List<MonitorRule>> rs)
	{
		if(rs == null || rs.isEmpty())
			return;
		Set<String> keys = rs.keySet();
		for(String str : keys)
		{
			if(TextUtils.isEmpty(str))
				continue;
			List<MonitorRule> rules = rs.get(str);
			if(rules != null && !rules.isEmpty())
			{
				LogFileIndex index = new LogFileIndex(str);
				for(MonitorRule r : rules)
					index.addRule(r);
				reportScan(index);
			}
		}
	}

	/**
	 * Expects {"sign":..., "data":"<json>"} where data has a "file_system" array of objects with
	 * "root_path" and "scan_rules". Each rule has "path", "type", "limit_size" and "limit_ext".
	 * Placeholders in the paths are filled from tmap by Templete.render. Returns null on a failed
	 * signature, a missing or empty array, or any exception. Roots that render empty and rules
	 * with an empty path or a null type are dropped.
	 */
	private Map<String, List<MonitorRule>> parseRules(String ruleStr)
	{
		try 
		{
			Map<String, List<MonitorRule>> map = new ArrayMap<String, List<MonitorRule>>();
			ArrayMap<String, String> tmap = new ArrayMap<String, String>();
			tmap.put("path_ireader", PATH.getWorkDir());
			tmap.put("path_books", PATH.getBookDir());
			tmap.put("path_chap", PATH.getChapDir());
			tmap.put("path_backup", PATH.getBackupDir());
			tmap.put("path_cache", PATH.getCacheDir());
			tmap.put("path_skin", PATH.getSkinDir());
			tmap.put("path_font", PATH.getFontDir());
			tmap.put("path_cover", PATH.getCoverDir());
			tmap.put("path_recommend", PATH.getRecommend());
			tmap.put("path_plugin", PATH.getPluginBaseDir());
			tmap.put("path_image_save", PATH.getImageSaveDir());
			tmap.put("path_note_book", PATH.getNoteBook());
			tmap.put("path_database", PATH.getDataBaseDir());
			tmap.put("path_datadata", PATH.getDataDataRoot());
			JSONObject obj = new JSONObject(ruleStr);
			String sign = obj.getString("sign");
			String data = obj.getString("data");
			boolean checkResult = RSA.doCheck(data, sign, PUBLIC_KEY);
			if(checkResult == false)
				return null;
			obj = new JSONObject(data);
			JSONArray fs = obj.getJSONArray("file_system");
			if(fs == null || fs.length() <= 0)
				return null;
			for(int i=0;i<fs.length();i++)
			{
				obj = (JSONObject) fs.getJSONObject(i);
				if(obj == null)
					continue;
				String root = Templete.render(obj.optString("root_path"), tmap);
				if(TextUtils.isEmpty(root))
					continue;
				
				JSONArray rules = obj.optJSONArray("scan_rules");
				if(rules != null && rules.length() > 0)
				{
					for(int j=0;j<rules.length();j++)
					{
						JSONObject rule_obj = rules.getJSONObject(j);
						if(rule_obj == null)
							continue;
						MonitorRule r = new MonitorRule();
						r.path = Templete.render(rule_obj.optString("path"), tmap);
						r.type = RuleType.valueOf(rule_obj.optInt("type"));
						r.limitSize = rule_obj.optInt("limit_size");
						r.limitExt = rule_obj.optString("limit_ext");
						if(TextUtils.isEmpty(r.path) == false && r.type != null)
							addRule(map, root, r);
					}
				}
			}
			return map;
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes one "path|count" line per non-empty key under a header.
	 */
	private String buildCountText(Map<String, Integer> counts)
	{
		if(counts == null || counts.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append("==========Dir List==========\r\n");
		Set<String> keys = counts.keySet();
		for(String key : keys)
		{
			if(TextUtils.isEmpty(key))
				continue;
			sb.append(key);
			sb.append("|");
			sb.append(counts.get(key));
			sb.append("\r\n");
		}
		sb.append("==========END=========");
		return sb.toString();
	}
	
	/**
	 * Sends the count block first, then the plain, size-limited, extension-limited and
	 * size-and-extension-limited lists. getOtherFileMap() feeds the last block, and any block that
	 * comes out empty is skipped.
	 */
	private void reportScan(LogFileIndex scanner)
	{
		scanner.scan();
		Map<String, Integer> countSection = scanner.getCounts();
		Map<String, List<File>> list = scanner.getFileMap();
		Map<String, List<File>> limitSizeList = scanner.getLimitSizeFileMap();
		Map<String, List<File>> limitExtList = scanner.getSuffixFileMap();
		Map<String, List<File>> limitSizeExtList = scanner.getOtherFileMap();

		String countStr = buildCountText(countSection);
		String listStr = buildSectionText(RuleType.FileList, list);
		String limitSizeStr = buildSectionText(RuleType.FileListLimitSize, limitSizeList);
		String limitExtStr = buildSectionText(RuleType.FileListLimitExt, limitExtList);
		String limitSizeExtStr = buildSectionText(RuleType.FileListLimitSizeExt, limitSizeExtList);
		
		if(TextUtils.isEmpty(countStr) == false)
			sendMessage(countStr);
		if(TextUtils.isEmpty(listStr) == false)
			sendMessage(listStr);
		if(TextUtils.isEmpty(limitSizeStr) == false)
			sendMessage(limitSizeStr);
		if(TextUtils.isEmpty(limitExtStr) == false)
			sendMessage(limitExtStr);
		if(TextUtils.isEmpty(limitSizeExtStr) == false)
			sendMessage(limitSizeExtStr);
	}

	/**
	 * Type 2 marks scan output; if put throws, the message is dropped without notice.
	 */
	private void sendMessage(String msg)
	{
		try 
		{
			MonitorQueue.getInstance().put(new LogEntry(2, msg));
		} catch (Exception e) 
		{
		}
	}
	
	/**
	 * Space lines are queued even when the config fails to parse or verify.
	 */
	public void scan(String configJson)
	{
		sendMessage("=====Space Info=====");
		sendMessage(sdcardSpaceInfo());
		sendMessage(internalSpaceInfo());
		scanAndReport(parseRules(configJson));
	}
	
	/**
	 * Returns false on a bad signature, malformed JSON or a missing "monitor_err_stream" key.
	 */
	public boolean isMonitorEnabled(String configJson) 
	{
		try 
		{
			JSONObject json = new JSONObject(configJson);
			String sign = json.getString("sign");
			String data = json.getString("data");
			boolean checkResult = RSA.doCheck(data, sign, PUBLIC_KEY);
			if(checkResult == false)
				return false;
			json = new JSONObject(data);
			return json.getBoolean("monitor_err_stream");
		} catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}
}
