/*
 * Keeps a process-wide map from domain names to IP addresses, filled from a remote config, and
 * rewrites request URLs with it. startDnsCheck runs CheckTask on a SingleThread; CheckTask resets
 * the retry budget and fetches the config from a random entry of confUrls, and each failure moves
 * on to the next entry. A parsed response replaces config and rebuilds resolvedHosts with one
 * randomly picked address per eligible domain. Until a fetch succeeds, config and resolvedHosts
 * stay null, so the rewrite and lookup methods return their input unchanged, or false.
 */
package com.dj.cihuai.dns;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dj.cihuai.model.ReaderCache;
import com.dj.cihuai.parser.ConfigParser;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SingleThread;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsManager {

    public static final String TAG = "DnsManager";
    private static final String HTTP_PREFIX = "http://";
    /**
     * Created lazily by getInstance under a class-level lock with a second null check, so only one
     * thread constructs it.
     */
    private static DnsManager instance;
    /**
     * Config endpoints, indexed modulo their count, so any non-negative index passed to
     * fetchConfig is valid.
     */
    private ArrayList<String> confUrls = new ArrayList();

    /**
     * Failed fetches since the last CheckTask run; with MAX_RETRY_COUNT at 3, one check tries at
     * most four URLs (the first plus three retries).
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Domain to IP map; each parsed response swaps in a fresh map, so mappings absent from the
     * newest config are dropped.
     */
    private ConcurrentHashMap<String, String> resolvedHosts;
    private ReaderCache config;
    private Handler mainHandler;

    private DnsManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        confUrls.add(HTTP_PREFIX + "domain01.host-one.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain02.host-one.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain01.host-two.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain01.host-three.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain03.host-one.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain02.host-two.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain02.host-three.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain03.host-three.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain03.host-two.example" + "/cloudconf/confs");
        confUrls.add(HTTP_PREFIX + "domain04.host-one.example" + "/cloudconf/confs");
    }

    public static DnsManager getInstance() {
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化，拉配置
     */
    private void fetchConfig(final int index) {
        // A new UUID per request, sent as the random query parameter so that no two request URLs
        // are the same.
        String time = UUID.randomUUID().toString();
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object obj) {
                switch (event) {
                    // request failed: try the next config url
                    case 0:
                        // Trace: counter 0 fails and becomes 1, then 2, then 3; the fourth failure
                        // sees 3, which is not below the maximum, and stops.
                        if (DnsManager.this.retryCount < MAX_RETRY_COUNT) {
                            DnsManager.this.retryCount++;
                            // The next index may pass the end of the list; for example, 9 + 1 = 10
                            // with ten URLs maps back to entry 0 at the URL build below.
                            fetchConfig(index + 1);
                        }
                        break;
                    // response body received
                    case 5:
                        if (obj instanceof String) {
                            ReaderCache config = ConfigParser.parse((String) obj);
                            // A null parse result leaves the previous config and host map in
                            // place.
                            if (config != null) {
                                DnsManager.this.config = config;

                                // Built even when no domain qualifies, which leaves an empty map
                                // that resolveUrl treats as "no mapping".
                                resolvedHosts = new ConcurrentHashMap<>();
                                //取一个随机项做映射
                                Set<String> domains = config.entries.keySet();
                                for (String domain : domains) {
                                    ReaderCache.Highlight hl = config.entries.get(domain);
                                    if (hl != null && hl.offset == 0) {
                                        CopyOnWriteArrayList list = hl.marks;
                                        if (list != null && list.size() > 0) {
                                            // One address is chosen per domain for the life of
                                            // this config, so every later rewrite of that domain
                                            // uses the same IP.
                                            String ip = (String) list.get(DnsManager.this.randomIndex(list.size()));
                                            if (!TextUtils.isEmpty(ip)) {
                                                resolvedHosts.put(domain, ip);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        });

        String confUrl = confUrls.get(index % confUrls.size()) + "?random=" + time + "&p2=" + Device.CUSTOMER_ID + "&p3=" + Device.APP_UPDATE_VERSION;
        // The channel makes no retries of its own; retries happen in the listener above, which
        // moves through the URLs.
        ch.setMaxRetryCount(0);
        ch.getUrlStringSync(confUrl);
    }

    private int randomIndex(int bound) {
        // Math.random is in [0, 1), so the result lies in [0, bound); for example, bound 10 gives
        // 0 to 9, and bound 0 gives 0.
        return (int) (Math.random() * bound);
    }

    public ReaderCache getConfig() {
        return config;
    }

    /**
     * 将域名替换为IP
     */
    public String resolveUrl(String url) {
        String host;
        if (!TextUtils.isEmpty(url) && resolvedHosts != null && (resolvedHosts.size() != 0)) {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
            String uIp = null;
            if (!TextUtils.isEmpty(host) && resolvedHosts.containsKey(host)) {
                String ip = resolvedHosts.get(host);
                if (!TextUtils.isEmpty(ip)) {
                    // String.replace swaps every occurrence of the host text in the URL, not only
                    // the authority part.
                    uIp = url.replace(host, ip);
                    LOG.e(uIp);
                }
            }
            if (!TextUtils.isEmpty(uIp)) {
                url = uIp;
            }
        }
        return url;
    }

    public String getHostWithPort(String url) {
        String host;
        try {
            Uri uri = Uri.parse(url);
            int port = uri.getPort();
            // Uri.getPort returns -1 when the URL has no explicit port, so ":port" is added only
            // when one was written.
            if(port >0) {
                host = uri.getHost() + ":" + port;
            } else {
                host = uri.getHost();
            }
            return host;
        } catch (Exception e) {
            // Any parse failure is logged and the method returns null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 如果有章节差异化DNS配置，将url中的域名按照位置和章节ID替换为IP
     * @param url 待替换的url
     * @param chapterId 章节ID
     * @param index 解析错误次数，0： 第一次； 1： 第二次；
     * @return url
     */
    public String resolveUrlByIndex(String url, String chapterId, int index) {
        // Index 0 picks the first address for the chapter's host, 1 the second and 2 the third;
        // larger indexes leave the URL unchanged.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(chapterId) && index <= 2 && config != null
            && (config.chapterIndex != null) && (config.chapterIndex.size() != 0)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            int port = uri.getPort();
            // Per-chapter keys include the port when one is given, so the port text is replaced
            // together with the host; for example, "a.example:8080" becomes the bare stored
            // address.
            if (port != -1) {
                host = host + ":" + port;
            }
            String uIp = null;
            if (!TextUtils.isEmpty(host) && config.chapterIndex.containsKey(chapterId)) {
                ConcurrentHashMap<String, CopyOnWriteArrayList<String>> chIndexMap = config.chapterIndex.get(chapterId);
                if (chIndexMap != null) {
                    if (chIndexMap.containsKey(host)) {
                        CopyOnWriteArrayList<String> list = chIndexMap.get(host);
                        // The list must have at least index + 1 entries; for example, index 2
                        // needs three addresses, or else the URL is returned as is.
                        if (list != null && list.size() >= index + 1) {
                            String ip = list.get(index);
                            if (!TextUtils.isEmpty(ip)) {
                                uIp = url.replace(host, ip);
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(uIp)) {
                url = uIp;
            }
        }
        return url;
    }

    /**
     * 如果有章节差异化DNS配置，将IP还原成域名
     * @param url 待替换的url
     * @param chapterId 章节ID
     */
    public String restoreHost(String url, String chapterId) {
        String host;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(chapterId) && config != null
            && (config.chapterIndex != null) && (config.chapterIndex.size() != 0)) {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
            if (config.chapterIndex.containsKey(chapterId)) {
                ConcurrentHashMap<String, CopyOnWriteArrayList<String>> chIndexMap = config.chapterIndex.get(chapterId);
                // This is a reverse lookup: the first domain key whose address list contains the
                // URL's host wins, and that key, with any port it carries, replaces the host.
                for (String key : chIndexMap.keySet()) {
                    CopyOnWriteArrayList<String> list = chIndexMap.get(key);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (host.equals(list.get(i))) {
                                return url.replace(host, key);
                            }
                        }
                    }
                }
            }
        }
        return url;
    }

    /**
     * 判断该host是否是IP
     */
    public boolean isResolvedHost(String url) {
        boolean ret = false;
        String host;
        if (!TextUtils.isEmpty(url) && (resolvedHosts != null)) {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
            // Matches against mapped addresses, not domains, so it is true only for URLs already
            // rewritten by resolveUrl.
            if (!TextUtils.isEmpty(host) && resolvedHosts.containsValue(host)) {
               ret = true;
            }
        }
        return ret;
    }

    public void startDnsCheck() {
        // Other processes of the app skip the fetch, so their host map and config stay null.
        if(!IreaderApplication.isMainProcess) {
            LOG.d("not UI or nocket process...");
            return;
        }
        SingleThread checkThread = new SingleThread(new CheckTask());
        checkThread.start();
    }

    /**
     * 获取IP对应的域名
     */
    public String getHostByIp(String ip) {
        // containsValue avoids the key scan when the address is unknown; the loop then matches
        // case-insensitively and returns the first domain it meets if several share the address.
        if (!TextUtils.isEmpty(ip) && resolvedHosts != null && resolvedHosts.containsValue(ip)) {
            for (String key : resolvedHosts.keySet()) {
                if (ip.equalsIgnoreCase(resolvedHosts.get(key))) {
                    return key;
                }
            }
        }
        return ip;
    }

    private class CheckTask implements Runnable {
        @Override
        public void run() {
            LOG.v("startCheck");
            // Reset before each check, so every run gets the full retry budget.
            retryCount = 0;
            fetchConfig(randomIndex(confUrls.size()));
        }
    }
}
