/*
 * Declares Listener, a type with no members, implemented by NoOpListener.
 */
package com.pririrex.tanxc_do.tanxc_int

interface Listener {
}
