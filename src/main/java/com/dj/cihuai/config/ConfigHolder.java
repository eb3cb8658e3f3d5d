/*
 * Holds no members; the private constructor only blocks creating instances.
 */
package com.dj.cihuai.config;

public final class ConfigHolder {

    private ConfigHolder() {
    }

}
