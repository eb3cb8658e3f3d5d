// Stand-in for the APM traffic SDK's sub-process collector (registered by class only).
package apm.core.traffic.impl.collector.config;

public class SubCollector {
}
