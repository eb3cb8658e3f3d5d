/*
 * Non-instantiable holder whose only member is a private constructor.
 */
package com.torbedor.security;

public final class SecurityHelper {
    private SecurityHelper() {
    }
}
