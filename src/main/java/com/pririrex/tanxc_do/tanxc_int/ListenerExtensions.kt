/*
 * Adds addListener on ListenerHost's companion; its body is empty, so calls have no effect.
 */
package com.pririrex.tanxc_do.tanxc_int

fun ListenerHost.Companion.addListener(listener: Listener) {
}
