/*
 * Single-method source that returns the current report settings as a ReportConfig.
 */
package com.dj.cihuai.config2;

public interface ConfigProvider {

    ReportConfig getConfig ();

}
