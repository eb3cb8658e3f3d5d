/*
 * Keeps registered listeners in one list shared through the companion object. The first use of the
 * companion passes an anonymous Listener to ListenerHost.addListener.
 */
package com.pririrex.tanxc_do.tanxc_int

class ListenerRegistry {

    companion object Registrar {
        private val listenerList: MutableList<Listener> = ArrayList()

        init {
            ListenerHost.addListener(object : Listener {})
        }

        /**
         * Duplicates are kept; nothing checks whether the listener is already in the list.
         */
        fun register(listener: Listener) {
            listenerList.add(listener)
        }
    }
}
