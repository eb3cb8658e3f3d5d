/*
 * Keeps a process-wide map from in-app page URLs to the user each was last rewritten for, and
 * rewrites a URL's query with the current account's parameters when that user has changed. get and
 * forceGet check the host and compare the stored user with the current username. When needed they
 * call toConversion, then record the resulting URL through add. isUpdateUsr, has, remove and clear
 * read or edit the same static map.
 */
package com.torbedor.iReader.app;

import android.text.TextUtils;

import com.dj.cihuai.dns.DnsManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.STR;

import java.util.HashMap;
import java.util.Map;

/**
 * 判断url是否已处理过
 */
public class UserUpdatePageManager {

	/**
	 * Key is a URL as returned by get or forceGet; value is the username recorded by add, or empty
	 * when there was no username or no token.
	 */
	private static Map<String, String> mPageUrls = new HashMap<String, String>();

	public UserUpdatePageManager() {
	}

	private static void add(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}

		String cuurUser = getUserKey();
		// An account without a token is stored as the empty user, so a later comparison against a
		// non-empty username sees a change.
		String usr = (STR.isEmptyNull(cuurUser) || !Account.getInstance().hasToken() ? "" : cuurUser);

		mPageUrls.put(key, usr);
	}

	public static final void clear() {
		if (mPageUrls != null) {
			mPageUrls.clear();
		}
	}

	/**
	 * Unlike get, a URL that is neither stored nor on a resolved host is always rewritten. A
	 * stored or resolved one is rewritten only when its recorded user differs from the current
	 * username. On any exception, key is returned as far as it had been rewritten.
	 */
	public static final String forceGet(String key) {
		try {
			if (STR.isEmptyNull(key)) {
				return "";
			}
			// 先判断是否需要更新
			if (!URL.isIreaderHost(key)) {
				return key;
			}
			if (has(key) || DnsManager.getInstance().isResolvedHost(key)) {
				String oldUsr = mPageUrls.get(key);
				String currUsr = (TextUtils.isEmpty(oldUsr) ? "" : oldUsr);
				if (currUsr.equals(getUserKey()) == false) {
					// The switch-user flag is cleared on every rewrite, so a later get on an
					// unknown URL does not rewrite again.
					APP.setSwitchUser(false);
					// 更新用户和用户当前页面
					remove(key);
					key = toConversion(key);
				}
			} else {
				// 更新用户和用户当前页面
				APP.setSwitchUser(false);
				remove(key);
				key = toConversion(key);
			}
			// The returned URL, rewritten or not, is recorded under the current user, so the next
			// call finds it through has; the old URL's entry was removed before rewriting.
			add(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	public static final String get(String key) {
		try {
			if (STR.isEmptyNull(key)) {
				return "";
			}
			// 先判断是否需要更新
			if (!URL.isIreaderHost(key)) {
				return key;
			}
			// 如果key是包含在dns内， 或者已经存在内存中， 则仅在用户变化时执行转换
			if (has(key) || DnsManager.getInstance().isResolvedHost(key)) {
				String oldUsr = mPageUrls.get(key);
				String currUsr = (TextUtils.isEmpty(oldUsr) ? "" : oldUsr);
				if (currUsr.equals(getUserKey()) == false) {
					APP.setSwitchUser(false);
					// 更新用户和用户当前页面
					remove(key);
					key = toConversion(key);
				}
			} else if (APP.isSwitchUser()) {
				APP.setSwitchUser(false);
				// 更新用户和用户当前页面
				remove(key);
				key = toConversion(key);
			}
			add(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * Current username, or empty when it is null; this is the value compared against map entries.
	 */
	private static String getUserKey() {
		String val = getNoneNullString(Account.getInstance().getUserName());
		return val;
	}

	private static boolean has(String key) {
		boolean ret = false;
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		ret = mPageUrls.containsKey(key);
		return ret;
	}

	/**
	 * True only when a username is present and differs from the one recorded for key. A key never
	 * added counts as recorded under the empty user, so any logged-in name returns true.
	 */
	public static boolean isUpdateUsr(String key) {
		if (STR.isEmptyNull(key)) {
			return false;
		}
		String oldUsr = mPageUrls.get(key);
		String newUsr = getUserKey();
		oldUsr = (STR.isEmptyNull(oldUsr) ? "" : oldUsr);
		return (!TextUtils.isEmpty(newUsr)) && (oldUsr.equals(newUsr) == false);
	}

	public static final void remove(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (mPageUrls != null) {
			mPageUrls.remove(key);
		}
	}

	/**
	 * Rebuilds url as path, then '?', then the account params, then each original query item
	 * except those starting with usr, rgt, zysid, zyeid, p1=, ku= or kt=. With params P,
	 * 'h/p?usr=a&x=1' becomes 'h/p?P&x=1'. Matching is by prefix, so an item like usrx is dropped
	 * too.
	 */
	public static String toConversion(String url) {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			int post = url.indexOf("?");
			int length = url.length();
			// Without a '?', indexOf gives -1, substring throws, and the catch returns url
			// unchanged.
			stringBuilder.append(url.substring(0, post));
			stringBuilder.append("?");
			stringBuilder.append(Account.getInstance().getUserUrlParams());
			// When '?' is the first character, post is 0, so the path is empty and the original
			// query is not copied.
			if (post > 0) {
				String c = url.substring(post + 1, length);
				String[] cArr = c.split("&");
				for (String item : cArr) {
					if (item.startsWith("usr") || item.startsWith("rgt") || item.startsWith("zysid") || item.startsWith("zyeid") || item.startsWith("p1=") || item.startsWith("ku=") || item.startsWith("kt=")) {
						continue;
					} else {
						stringBuilder.append("&");
						stringBuilder.append(item);
					}
				}
			}
		} catch (Exception ex) {
			// Discards any partial output so that a failure returns the input as is.
			stringBuilder.setLength(0);
			stringBuilder.append(url);
		}
		return stringBuilder.toString();
	}

	public static String getNoneNullString(String str) {
		if (str != null) {
			return str;
		}
		return "";
	}

}
