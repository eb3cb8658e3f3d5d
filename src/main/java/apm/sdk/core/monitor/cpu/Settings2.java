/*
 * Holds a single instance, created by the Holder class on first use, with enable flags and the
 * shared MonitorConfig captured at construction.
 */
package apm.sdk.core.monitor.cpu;

public class Settings2 {

    public Settings2() {
        this.config = com.dj.cihuai.config.MonitorConfig.INSTANCE;
    }

    public static final class Holder {
        public static final Settings2 instance = new Settings2();
    }

    public boolean enabled;

    public boolean cpuCheckEnabled;

    public com.dj.cihuai.config.MonitorConfig config;

}
