/*
 * Reads a whole .hhc file into a string, then walks it with one regex that matches list opens,
 * list closes and sitemap objects in document order. A running depth counts <ul> nesting. Each
 * object's Name and Local params become a PaidChapterItem, numbered in order and given that depth
 * as its level. Every load starts a new list, so a missing or unreadable file leaves getChapters
 * empty.
 */
package com.dj.cihuai.chm;

import com.dj.cihuai.util.PaidChapterItem;
import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a CHM table of contents (.hhc): each {@code <object type="text/sitemap">} with its "Name"
 * and "Local" params is a chapter, nested {@code <ul>} lists give the levels.
 */
public class ChapterLoader {

    private static final Pattern TOKEN = Pattern.compile(
            "(?is)<ul\\b|</ul>|<object[^>]*text/sitemap[^>]*>(.*?)</object>");
    private static final Pattern PARAM = Pattern.compile(
            "(?is)<param\\s+name\\s*=\\s*\"(\\w+)\"\\s+value\\s*=\\s*\"([^\"]*)\"");

    private ArrayList<ChapterItem> chapters = new ArrayList<>();

    public void load(String indexFile, String charset) {
        chapters = new ArrayList<>();
        if (indexFile == null || !new File(indexFile).isFile()) {
            return;
        }
        String text;
        try (InputStream in = new FileInputStream(indexFile)) {
            // The buffer is sized from the file length; if the stream ends early, only the bytes
            // actually read are decoded.
            byte[] data = new byte[(int) new File(indexFile).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // GBK is used when no charset is given.
            text = new String(data, 0, read, charset == null ? "GBK" : charset);
        } catch (Exception e) {
            return;
        }
        int level = 0;
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            String token = m.group().toLowerCase();
            if (token.startsWith("<ul")) {
                level++;
            } else if (token.startsWith("</ul")) {
                // The clamp keeps a stray </ul> from driving the depth below zero.
                level = Math.max(0, level - 1);
            } else {
                String name = null;
                String local = null;
                Matcher p = PARAM.matcher(m.group(1));
                while (p.find()) {
                    // Only the first Name and the first Local param count; later duplicates are
                    // ignored.
                    if ("name".equalsIgnoreCase(p.group(1)) && name == null) {
                        name = p.group(2);
                    } else if ("local".equalsIgnoreCase(p.group(1)) && local == null) {
                        local = p.group(2);
                    }
                }
                if (name != null) {
                    // The level is at least 1, so an object outside any <ul> is level 1 and one
                    // inside <ul><ul> is level 2. The index is chapters.size(), so objects skipped
                    // for having no Name leave no gap.
                    chapters.add(new PaidChapterItem(chapters.size(), name, Math.max(1, level), local));
                }
            }
        }
    }

    public ArrayList<ChapterItem> getChapters() {
        return chapters;
    }

    public void release() {
        chapters = new ArrayList<>();
    }
}
