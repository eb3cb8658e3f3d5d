/*
 * Fetches the open-book configuration from the server once per call and hands the outcome to a
 * TaskFetchCallback on the UI thread. fetcher() builds a signed GET URL from the V2 config
 * endpoint and the user name, then sends it through PluginRely. The HTTP listener parses the reply
 * and routes every outcome through onComplete. The isLoading flag is shared between fetcher() and
 * the listener so that only one request is in flight at a time.
 */
package com.torbedor.iReader.read.task

import com.dj.cihuai.pushfrequency.QueryStringBuilder
import com.torbedor.iReader.account.RequestSigner
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

class OpenBookConfigFetcher(private val listener: TaskFetchCallback) {

    val LOG_TAG = "OpenBookConfigFetcher"


    /**
     * Set when a request starts and cleared only on HTTP event 0 or 5; while it is true, further
     * fetcher() calls return at once, and any other event type leaves it set.
     */
    private var isLoading: Boolean = false

    /**
     * Posts to the UI thread, so listener callbacks never run on the thread that delivered the
     * HTTP event; data is passed only on success.
     */
    private fun onComplete(result: Boolean, data: JSONObject?) {
        PluginRely.runOnUiThread {
            if (result) {
                this@OpenBookConfigFetcher.listener.onSuccess(data)
            } else {
                this@OpenBookConfigFetcher.listener.onFail()
            }
        }
    }

    fun fetcher() {
        // A second call during a pending request does not queue; the caller gets no callback for
        // it.
        if (this.isLoading) {
            LOG.D(LOG_TAG, "OpenBookConfigFetcher:正在请求，所以直接返回")
            return
        }
        this.isLoading = true
        val basicParams = hashMapOf<String, String>()
        basicParams["usr"] = PluginRely.getUserName()
        val builder = StringBuilder()
        builder.append(PluginRely.appendURLParamAndBoxId(URL.URL_OPEN_BOOK_CONFIG_V2))
        //加入签名串
        RequestSigner.signUrlRequest(builder.toString(), basicParams)
        // The query string built from basicParams is appended after signing, so it carries
        // whatever the map holds once signUrlRequest has been given it.
        builder.append("&")
        builder.append(QueryStringBuilder.buildQuery(basicParams, "usr"))
        //拼接完成
        LOG.D(LOG_TAG, "OpenBookConfigFetcher:fetchurl=${builder}")
        PluginRely.getUrlString(true, false, builder.toString(), object : PluginRely.IPluginHttpListener {
            override fun <T : Any?> onHttpEvent(eventType: Int, data: Any?, vararg args: Any?) {
                when (eventType) {
                    // error
                    0 -> {
                        this@OpenBookConfigFetcher.isLoading = false
                        onComplete(false, null)
                    }

                    // finished
                    5 -> {
                        // Cleared before parsing, so a parse failure still lets the next fetcher()
                        // call go out.
                        this@OpenBookConfigFetcher.isLoading = false
                        // A non-String data fails the cast and malformed JSON throws; both land in
                        // onFailure and report failure instead of crashing.
                        runCatching {
                            LOG.APM_D(LOG_TAG, data as String)
                            val jsonObject = JSONObject(data)
                            val code = jsonObject.optInt("code")
                            if (code == 0) {
                                val body = jsonObject.optJSONObject("body")
                                // Success needs code 0 and a non-empty body object; for example
                                // {"code":0,"body":{}} is reported as a failure.
                                if (body != null && body.length() > 0) {
                                    onComplete(true, body)

                                } else {
                                    onComplete(false, null)

                                }
                            } else {
                                onComplete(false, null)
                            }
                        }.onFailure {
                            onComplete(false, null)
                        }
                    }
                }
            }
        }, null)
    }

}
