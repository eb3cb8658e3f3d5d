/*
 * Static entry point for an in-process broadcast bus: every method forwards to one
 * ActionObservable created when the class loads, so all callers in the process share the same
 * receiver registry and see each other's broadcasts. The string constants serve as intent actions
 * that receivers list in their IntentFilter. A receiver gets a broadcast only when its filter has
 * the exact action string; ACTION_DEL_IDEA equals the literal action IdeaUtil.deleteIdea sends.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

public class ActionManager {
    /**
     * Created in the static block below, which runs before any static method can be called, so it
     * is not null when the forwarding methods use it.
     */
    private static ActionObservable observable;

    static {
        observable = new ActionObservable();
    }

    public static final String ACTION_CLOSE = "ACTION_CLOSE";
    public static final String ACTION_SHOW_JS_PUSH_DIALOG = "ACTION_SHOW_JS_PUSH_DIALOG";
    public static final String ACTION_INIT_AD = "ACTION_INIT_AD";

    public static final String ACTION_WIFI_SENDING = "ACTION_WIFI_SENDING";
    public static final String ACTION_WIFI_SENDING_DATACHANGED = "ACTION_WIFI_SENDING_DATACHANGED";
    public static final String ACTION_WIFI_SENDING_LAST_FAIL = "ACTION_WIFI_SENDING_LAST_FAIL";
    public static final String ACTION_WIFI_SENDING_DUMPEPUB = "ACTION_WIFI_SENDING_DUMPEPUB";
    public static final String ACTION_WIFI_SENDING_STATUS = "ACTION_WIFI_SENDING_STATUS";
    public static final String ACTION_WIFI_SENDING_PROGRESS = "ACTION_WIFI_SENDING_PROGRESS";
    public static final String ACTION_WIFI_CLIENT_EXIT = "ACTION_WIFI_CLIENT_EXIT";
    public static final String ACTION_WIFI_SERVER_EXIT = "ACTION_WIFI_SERVER_EXIT";
    public static final String ACTION_WIFI_RECEIVE_FILELIST = "ACTION_WIFI_RECEIVE_FILELIST";
    public static final String ACTION_WIFI_RECEIVE_FILE = "ACTION_WIFI_RECEIVE_FILE";

    public static final String ACTION_BATCH_DOWNLOAD_CHECK = "action_batch_download_check";

    public static final String ACTION_PLUGIN_DOWNLOAD = "action_plugin_download";

    public static final String ACTION_PLUGIN_INSTALL = "action_plugin_install";

    public static final String ACTION_PLUGIN_INFO = "action_plugin_info";

    public static final String ACTION_BATCH_DOWNLOAD_ASSET = "action_batch_download_query_asset";

    public static final String ACTION_BATCH_DOWNLOAD_ADD_BOOKSHELFT = "action_batch_download_add_bookshelf";

    public static final String ACTION_CARTOON_CHECK = "action_cartoon_check";

    public static final String ACTION_DEL_IDEA = "action_delete_idea";

    // 注册广播接收者
    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver paramObserver, IntentFilter paramIntentFilter) {
        observable.registerBroadcastReceiver(paramObserver, paramIntentFilter);
    }

    public static void sendBroadcast(Intent paramIntent) {
        observable.sendBroadcast(paramIntent);
    }

    public static boolean sendOrderedBroadcast(Intent paramIntent) {
        // Returns true only when a receiver aborted the broadcast with abortBroadcastImp; false
        // means every matching receiver ran, or none matched.
        return observable.sendOrderedBroadcast(paramIntent);
    }

    /**
     * Drops every registration at once, including receivers registered by unrelated callers, since
     * the registry is shared.
     */
    public static void unregisterAll() {
        observable.unregisterAll();
    }

    // 注销广播接收者
    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver paramObserver) {
        observable.unregisterBroadcastReceiver(paramObserver);
    }
}
