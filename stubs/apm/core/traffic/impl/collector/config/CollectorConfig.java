// Stand-in for the APM traffic SDK's collector config.
package apm.core.traffic.impl.collector.config;

public class CollectorConfig {
    public boolean enabled;
}
