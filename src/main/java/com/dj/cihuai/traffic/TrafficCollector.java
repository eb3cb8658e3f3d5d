/*
 * Declares event recording, startup and config updates for a traffic collector;
 * TrafficServiceConnector implements it by forwarding events to a bound service.
 */
package com.dj.cihuai.traffic;

import apm.core.traffic.impl.collector.config.CollectorConfig;

public interface TrafficCollector {
	void recordEvent(String jsonObjectString);
	void recordEventWithFlag(String jsonObjectString, boolean autoStart);
	void start(boolean startMonitorThread, boolean enableUpload);
	void updateConfig(CollectorConfig config);
}
