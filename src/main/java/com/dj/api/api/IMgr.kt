package com.dj.api.api

import com.torbedor.iReader.app.api.ApiMgr

/**
 * Registry of component interfaces: an implementation is set under its interface class and looked up by it.
 */
interface IMgr {

    fun getVersion(): Int

    fun <Api : Any> get(cls: Class<Api>): Api?

    fun <Api : Any> set(cls: Class<Api>, api: Api)

    companion object {
        /** The app's registry. */
        fun getMgr(): IMgr = ApiMgr
    }
}
