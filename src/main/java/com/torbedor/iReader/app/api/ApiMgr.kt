/*
 * Maps interface classes to instances and registers itself under IMgr when created; set overwrites
 * any existing entry, and get returns null when none is present.
 */
package com.torbedor.iReader.app.api

import com.dj.api.api.IMgr
import java.util.HashMap

object ApiMgr : IMgr {
    private val mInterfaceMap = HashMap<Class<*>, Any>()

    init {
        set(IMgr::class.java, this)
    }

    override fun getVersion(): Int = 150000256

    override fun <Api : Any> get(cls: Class<Api>): Api? {
        return mInterfaceMap[cls] as Api?
    }

    override  fun <Api : Any> set(cls: Class<Api>, api: Api) {
        mInterfaceMap[cls] = api
    }
}
