/*
 * Singleton that fetches the operate pendant list and fans the outcome out to waiting listeners.
 * addOperateListener answers at once from a loaded result, otherwise queues the listener and,
 * after setRequested(true), calls fetch. The HTTP callback parses the reply and calls onResult,
 * which updates state under the lock and notifies a snapshot of the queue outside it. A success is
 * kept and never refetched; a failure clears only fetching, so a later add can retry. pick chooses
 * the entry to show.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookstore's operate pendant (activity float / dialog): fetched once from the app server when
 * the store asks for it; listeners get the entry to show (the highest priority one inside its time
 * window), or null when there is none.
 */
public class OperateManager {

    private static final String TAG = "OperateManager";
    public static final String URL_OPERATE = URL.URL_BASE_PHP + "/zyapi/operate/pendant?";

    public interface OperateListener {
        void onFail(int code, String message);

        void onOperateLoaded(OperateInfo info);
    }

    /**
     * One shared instance, so every screen sees the same fetch state, result and listener queue.
     */
    private static final OperateManager INSTANCE = new OperateManager();

    private final List<OperateListener> listeners = new ArrayList<>();
    /**
     * Gates fetch: until set true, addOperateListener only queues listeners.
     */
    private boolean requested;
    private boolean fetching;
    private boolean loaded;
    /**
     * Set from the result (non-null entry) but also writable from outside through
     * setOperateAvailable.
     */
    private boolean operateAvailable;
    private OperateInfo operateInfo;

    public static OperateManager getInstance() {
        return INSTANCE;
    }

    private OperateManager() {
    }

    /** 已请求过（请求中或已有结果） */
    public synchronized boolean isInitialized() {
        // True while a request is in flight or after a success; false again after a failure.
        return fetching || loaded;
    }

    public synchronized void setRequested(boolean requested) {
        this.requested = requested;
    }

    public synchronized boolean isOperateAvailable() {
        return operateAvailable;
    }

    public synchronized void setOperateAvailable(boolean available) {
        operateAvailable = available;
    }

    public synchronized OperateInfo getOperateInfo() {
        return operateInfo;
    }

    /**
     * 有结果时马上回调，否则（已要求请求时）发起请求
     */
    public void addOperateListener(OperateListener listener) {
        boolean deliver;
        OperateInfo info;
        synchronized (this) {
            if (listener == null) {
                return;
            }
            // Snapshot taken under the lock so the callback below can run without holding it.
            deliver = loaded;
            info = operateInfo;
            // Duplicates are ignored; a queued listener gets exactly one callback and is then
            // dropped, so it must be added again to hear later results.
            if (!deliver && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // Called outside the lock so a listener can call back into the manager without deadlock.
        if (deliver) {
            listener.onOperateLoaded(info);
        } else if (requested) {
            fetch();
        }
    }

    public synchronized void removeOperateListener(OperateListener listener) {
        listeners.remove(listener);
    }

    private void fetch() {
        synchronized (this) {
            // Stops a second request while one is in flight and any request after a success.
            if (fetching || loaded) {
                return;
            }
            fetching = true;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel http, int event, Object data) {
                // Event 0 is handled as a network failure (code -1) and event 5 as a finished
                // response whose data is the body string; other events are ignored.
                if (event == 0) {
                    onResult(false, null, -1, "network error");
                } else if (event == 5) {
                    try {
                        JSONObject root = new JSONObject((String) data);
                        int code = root.optInt("code", -1);
                        // A missing code reads as -1 and counts as a failure.
                        if (code != 0) {
                            onResult(false, null, code, root.optString("msg"));
                        } else {
                            onResult(true, pick(root.optJSONObject("body")), 0, null);
                        }
                    } catch (Exception e) {
                        // Malformed JSON or non-string data reports code -2 instead of throwing
                        // out of the callback.
                        onResult(false, null, -2, e.getMessage());
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_OPERATE));
    }

    private void onResult(boolean success, OperateInfo info, int code, String message) {
        List<OperateListener> copy;
        synchronized (this) {
            fetching = false;
            // A success with no eligible entry still counts as loaded, storing null and marking
            // the pendant unavailable.
            if (success) {
                loaded = true;
                operateInfo = info;
                operateAvailable = info != null;
            }
            // Copy and clear inside the lock so each queued listener is notified once; any added
            // meanwhile have already waited behind this block.
            copy = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OperateListener l : copy) {
            if (success) {
                l.onOperateLoaded(info);
            } else {
                l.onFail(code, message);
            }
        }
    }

    /**
     * 在时间范围内、优先级最高（相同时排序靠前）的一项
     */
    private static OperateInfo pick(JSONObject body) {
        // Missing body or list means nothing to show, the same as no eligible entry.
        if (body == null) {
            return null;
        }
        JSONArray list = body.optJSONArray("list");
        if (list == null) {
            return null;
        }
        long now = PluginRely.getServerTimeOrPhoneTime();
        OperateInfo best = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) {
                continue;
            }
            OperateInfo info = new OperateInfo();
            info.setPriority(o.optInt("priority"));
            info.setCode(o.optString("code"));
            // rawCode falls back to code when the server omits it.
            info.setRawCode(o.optString("rawCode", o.optString("code")));
            info.setTitle(o.optString("title"));
            info.setSubtitle(o.optString("subtitle"));
            info.setButtonText(o.optString("buttonText"));
            info.setSortOrder(o.optInt("sortOrder"));
            info.setPosition(o.optInt("position"));
            // When absent, closable defaults to on and dialog and transform to off.
            info.setClosableFlag(o.optInt("closable", OperateInfo.STATUS_ON));
            info.setDialogFlag(o.optInt("dialog", OperateInfo.STATUS_OFF));
            info.setTransformFlag(o.optInt("transform", OperateInfo.STATUS_OFF));
            info.setImageUrl(o.optString("imageUrl"));
            info.setLabel(o.optString("label"));
            info.setStartTime(o.optLong("startTime"));
            info.setEndTime(o.optLong("endTime"));
            // An entry with neither code nor image has nothing to show and is skipped.
            if (TextUtils.isEmpty(info.getCode()) && TextUtils.isEmpty(info.getImageUrl())) {
                continue;
            }
            // A zero time leaves that side open. Example: start 0, end 1000 and now 1500 skips the
            // entry; start 0, end 0 always passes.
            if ((info.getStartTime() > 0 && now < info.getStartTime()) || (info.getEndTime() > 0 && now > info.getEndTime())) {
                continue;
            }
            // Higher priority wins; on equal priority the lower sortOrder wins; a full tie keeps
            // the earlier entry. Example: A (2, 5) then B (2, 3) picks B, and a later C (3, 9)
            // beats both.
            if (best == null || info.getPriority() > best.getPriority()
                    || info.getPriority() == best.getPriority() && info.getSortOrder() < best.getSortOrder()) {
                best = info;
            }
        }
        LOG.D(TAG, "operate: " + (best == null ? "none" : best.getTitle()));
        return best;
    }
}
