/*
 * Builds the signed request URL for the reader popup coin-setting endpoint, exposed as a function
 * value returning String.
 */
package com.torbedor.iReader.read.Book

import com.dj.cihuai.pushfrequency.QueryStringBuilder
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util

internal object LoadCoinConfigRequestUrl : () -> String {
    override fun invoke(): String {
        val arrParam: MutableMap<String, String> = LinkedHashMap()
        var strUrl = (URL.URL_BASE_PHP
                + "/api/config/reader_popup_coin_setting?" + Util.getUrledParamStr(arrParam))
        strUrl = PluginRely.appendURLParam(strUrl)
        // arrParam is still empty when it goes into the path, so only entries that addSignParam
        // writes into it reach the query appended after "&".
        PluginRely.addSignParam(strUrl, arrParam)
        val lastUrl = strUrl + "&" + QueryStringBuilder.buildQuery(arrParam, "")
        return lastUrl
    }
}
