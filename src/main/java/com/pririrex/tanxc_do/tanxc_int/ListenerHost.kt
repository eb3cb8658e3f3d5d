package com.pririrex.tanxc_do.tanxc_int

/**
 * Host of the listener extensions: its companion is the receiver of addListener.
 */
class ListenerHost {
    companion object
}
