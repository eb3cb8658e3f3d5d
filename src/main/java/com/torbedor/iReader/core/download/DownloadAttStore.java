/*
 * Singleton holding a small insertion-ordered map of string keys to boolean flags. The map is
 * loaded from a serialized file the first time the instance is created. Changes stay in memory
 * until save() rewrites that file. Keys that were never stored read as true.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.PATH;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

public class DownloadAttStore {

	private LinkedHashMap<String, Boolean> attributes;
	private static DownloadAttStore instance;

	private DownloadAttStore() {
		attributes = new LinkedHashMap<String, Boolean>();
		// loadAttributes never returns null, so a missing or unreadable file gives an empty map.
		attributes.putAll(loadAttributes());
	}

	public static DownloadAttStore getInstance() {
		if (instance == null) {
			synchronized (DownloadAttStore.class) {
				if (instance == null) {
					instance = new DownloadAttStore();
				}
			}
		}
		return instance;
	}

	public LinkedHashMap<String, Boolean> loadAttributes() {
		ObjectInputStream ois = null;
		LinkedHashMap<String, Boolean> atts = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(
					PATH.getDownloadAtt()));
			atts = (LinkedHashMap<String, Boolean>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// ois is still null if opening the file failed, and the resulting exception is
				// swallowed here.
				ois.close();
			} catch (Exception e) {
			}
		}
		if (atts == null) {
			atts = new LinkedHashMap<String, Boolean>();
		}
		return atts;
	}

	public void addAttribute(String key, boolean att) {
		// Example: with 11 entries, the oldest key is removed before the put, so the map holds 11
		// again. Eviction runs even when the key already exists, and re-putting a key keeps its
		// original position.
		if (attributes.size() > 10) {
			// evict the oldest entry
			attributes.remove(attributes.keySet().iterator().next());
		}
		attributes.put(key, att);
	}

	// default true
	public boolean getAttribute(String key) {
		if (attributes.containsKey(key)) {
			return attributes.get(key);
		}
		return true;
	}

	public void save() {
		ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(new FileOutputStream(
					PATH.getDownloadAtt()));
			// The whole map is written, replacing the previous file contents.
			os.writeObject(attributes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
	}
}
