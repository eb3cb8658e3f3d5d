// Stand-in for the ByteDance APM (Slardar) config manager interface (the SDK is not shipped).
package com.bytedance.services.slardar.config;

public interface IConfigManager {
    /** listener: the app's config listener (com.dj.cihuai.config.ConfigListener). */
    void registerConfigListener(Object listener);
}
