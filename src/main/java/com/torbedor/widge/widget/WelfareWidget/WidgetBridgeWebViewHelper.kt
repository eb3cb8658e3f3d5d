package com.torbedor.widge.widget.WelfareWidget

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * A WebView that is never shown: it loads the welfare page, whose script hands the current coin
 * tasks to the bridge "WidgetBridge"; the tasks go to the welfare widget, which is drawn again.
 */
object WidgetBridgeWebViewHelper {

    private const val TAG = "widget_welfare"
    const val BRIDGE_NAME = "WidgetBridge"

    private var activityRef: WeakReference<Activity>? = null
    private var webView: WebView? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(activity: Activity?) {
        activityRef = if (activity == null) null else WeakReference(activity)
    }

    @JvmStatic
    fun isWebViewCreated(): Boolean = webView != null

    /**
     * Creates the WebView once (with the activity given to init) and loads the welfare page again.
     */
    @JvmStatic
    fun prepareWebView() {
        mainHandler.post {
            try {
                var view = webView
                if (view == null) {
                    val activity = activityRef?.get() ?: return@post
                    if (activity.isFinishing) return@post
                    view = createWebView(activity)
                    webView = view
                }
                view.loadUrl(URL.appendURLParam(URL.URL_WELFARE_DEFAULT))
            } catch (e: Throwable) {
                LOG.E(TAG, "prepareWebView: $e")
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun createWebView(activity: Activity): WebView {
        val view = WebView(activity.applicationContext)
        view.settings.javaScriptEnabled = true
        view.addJavascriptInterface(Bridge(), BRIDGE_NAME)
        return view
    }

    @JvmStatic
    fun destroy() {
        mainHandler.post {
            webView?.destroy()
            webView = null
        }
    }

    private class Bridge {
        /**
         * Called by the welfare page with its task json.
         */
        @JavascriptInterface
        fun updateWelfareTask(json: String?) {
            mainHandler.post {
                try {
                    WelfareAppWidget.updateWelfareInfo(if (json.isNullOrEmpty()) null else JSONObject(json))
                    WelfareAppWidget.autoUpdate()
                } catch (e: Exception) {
                    LOG.E(TAG, "updateWelfareTask: $e")
                }
            }
        }
    }
}
