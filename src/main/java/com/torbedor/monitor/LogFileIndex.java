package com.torbedor.monitor;

import android.text.TextUtils;

import com.torbedor.monitor.MonitorRuleSet.MonitorRule;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the directories of the rules under one root (one level, at most MAX_FILES files per
 * directory) and sorts the files into the sections of the rule types.
 */
public class LogFileIndex {

    private static final int MAX_FILES = 200;

    private final String root;
    private final List<MonitorRule> rules = new ArrayList<>();
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    private final Map<String, List<File>> fileMap = new LinkedHashMap<>();
    private final Map<String, List<File>> limitSizeFileMap = new LinkedHashMap<>();
    private final Map<String, List<File>> suffixFileMap = new LinkedHashMap<>();
    private final Map<String, List<File>> otherFileMap = new LinkedHashMap<>();

    public LogFileIndex(String root) {
        this.root = root;
    }

    public void addRule(MonitorRule rule) {
        if (rule != null && rule.type != null && !TextUtils.isEmpty(rule.path)) {
            rules.add(rule);
        }
    }

    public void scan() {
        counts.clear();
        fileMap.clear();
        limitSizeFileMap.clear();
        suffixFileMap.clear();
        otherFileMap.clear();
        for (MonitorRule rule : rules) {
            File dir = rule.path.startsWith("/") ? new File(rule.path) : new File(root, rule.path);
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            String key = dir.getAbsolutePath();
            switch (rule.type) {
                case FileListCount:
                    counts.put(key, files.length);
                    break;
                case FileList:
                    fileMap.put(key, pick(files, -1, null));
                    break;
                case FileListLimitSize:
                    limitSizeFileMap.put(key, pick(files, rule.limitSize, null));
                    break;
                case FileListLimitExt:
                    suffixFileMap.put(key, pick(files, -1, rule.limitExt));
                    break;
                case FileListLimitSizeExt:
                    otherFileMap.put(key, pick(files, rule.limitSize, rule.limitExt));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param minSizeKb files larger than this (KB), or -1 for any size
     * @param exts      comma-separated extensions, or null for any
     */
    private static List<File> pick(File[] files, int minSizeKb, String exts) {
        List<File> result = new ArrayList<>();
        String[] extList = TextUtils.isEmpty(exts) ? null : exts.toLowerCase(Locale.US).split(",");
        for (File file : files) {
            if (result.size() >= MAX_FILES) {
                break;
            }
            if (minSizeKb >= 0 && file.length() <= minSizeKb * 1024L) {
                continue;
            }
            if (extList != null && !hasExt(file.getName().toLowerCase(Locale.US), extList)) {
                continue;
            }
            result.add(file);
        }
        return result;
    }

    private static boolean hasExt(String name, String[] exts) {
        for (String ext : exts) {
            String e = ext.trim();
            if (!e.isEmpty() && name.endsWith("." + e)) {
                return true;
            }
        }
        return false;
    }

    public Map<String, Integer> getCounts() {
        return counts;
    }

    public Map<String, List<File>> getFileMap() {
        return fileMap;
    }

    public Map<String, List<File>> getLimitSizeFileMap() {
        return limitSizeFileMap;
    }

    public Map<String, List<File>> getSuffixFileMap() {
        return suffixFileMap;
    }

    public Map<String, List<File>> getOtherFileMap() {
        return otherFileMap;
    }
}
