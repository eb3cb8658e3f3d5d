/*
 * An empty Listener implementation whose constructor is internal to this module.
 */
package com.pririrex.core

import com.pririrex.tanxc_do.tanxc_int.Listener

class NoOpListener internal constructor() : Listener {

}
