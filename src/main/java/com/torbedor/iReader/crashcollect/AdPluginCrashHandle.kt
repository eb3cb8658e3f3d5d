/*
 * Decides whether the ad plugin should be turned off after it has crashed. handleCrash() keeps
 * only Java or launch crashes whose stack contains one of the listed package prefixes, and stores
 * the loaded ad plugin version and the stack in AdPluginCrashDailySp. A later isDisableAdPlugin()
 * reads that stored version back: if a newer plugin has since loaded, the record is cleared;
 * otherwise the stored stack is reported in the background and disabling is requested.
 */
package com.torbedor.iReader.crashcollect

import android.util.Log

import com.apm.insight.CrashType
import com.torbedor.iReader.hotfix.Plug_Manifest
import com.torbedor.iReader.plugin.PluginManager
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor
import com.torbedor.iReader.tools.LOG

class AdPluginCrashHandle {

    companion object {

        private const val KEY_AD_PLUGIN_DISABLE_VERSION = "key_ad_plugin_disable_version"
        private const val KEY_AD_PLUGIN_DISABLE_STACK = "key_ad_plugin_disable_stack"

        private val handleCrashTypes = setOf(
            CrashType.JAVA,
            CrashType.LAUNCH
        )

        /**
         * Each prefix is matched as a plain substring of the whole stack text, so one matching
         * frame line is enough.
         */
        private val handleStackString = setOf(
            "at dejianad.",
            "at com.torbedor.we.ad.",
            "at com.torbedor.iReader.module.driver.djad.",
            "at com.torbedor.module.ad.",
            "at com.torbedor.we.valueadded.",
            "at com.zy.ad.",
            "at com.zy.base_module.",
            "at com.zy.zywebp.",
            "at com.torbedor.ireader.zyadsdk."
        )

        private fun disableNextAdPlugin(stackString: String) {
            val currentAdPluginVersion = getCurrentAdPluginVersion()
            AdPluginCrashDailySp.setFloat(KEY_AD_PLUGIN_DISABLE_VERSION, currentAdPluginVersion)
            AdPluginCrashDailySp.setString(KEY_AD_PLUGIN_DISABLE_STACK, stackString)
            LOG.W(TAG, "设置下次广告插件禁用, version:$currentAdPluginVersion")
        }

        private fun getCurrentAdPluginVersion(): Float {
            // A missing pluginwebdiff_djad entry or a null version gives 0F, so a crash with no ad
            // plugin loaded still records version 0.
            return (PluginManager.getLoadedDiffPlugin()["pluginwebdiff_djad"] as Plug_Manifest?)?.version?.toFloat() ?: 0F
        }

        fun handleCrash(crashType: CrashType?, stackString: String?, thread: Thread?) {
            LOG.W("handleCrash", Log.getStackTraceString(Exception("crashType:$crashType, thread:$thread, stackString:$stackString")))
            // A null crashType is not in the set, so it also returns here.
            if (crashType !in handleCrashTypes) {
                return
            }
            if (stackString.isNullOrBlank()) {
                return
            }
            for (string in handleStackString) {
                if (stackString.contains(string)) {
                    disableNextAdPlugin(stackString)
                    // Stopping at the first matching prefix writes the record once per crash.
                    break
                }
            }
        }

        fun isDisableAdPlugin(): Boolean {
            // -1F is the default when nothing has been stored, and any negative value means the
            // plugin is not disabled.
            val it = AdPluginCrashDailySp.getFloat(KEY_AD_PLUGIN_DISABLE_VERSION, -1F)
            LOG.I(TAG, "isDisableAdPlugin it:" + it)
            if (it < 0F) {
                LOG.I(TAG, "本次不禁用广告插件 < 0f")
                return false
            }
            val loadedAdVersion = getCurrentAdPluginVersion()
            LOG.I(TAG, "isDisableAdPlugin loadedAdVersion:" + loadedAdVersion)
            // Example: a stored 2.5 with 2.5 loaded disables the plugin; once 2.6 loads, the
            // record is cleared and later calls return false at the first check.
            if (loadedAdVersion > it) {
                AdPluginCrashDailySp.clear()
                LOG.I(TAG, "本次不禁用广告插件 有了新插件")
                return false
            } else {
                BackgroundTaskExecutor.execute {
                    AdPluginCrashTechTrack(AdPluginCrashDailySp.getString(KEY_AD_PLUGIN_DISABLE_STACK, "nil"), loadedAdVersion.toString()).report(true)
                }
                LOG.E(TAG, "本次禁用广告插件")
                return true
            }
        }

        private const val TAG = "AdPluginHandleCrash"
    }
}
