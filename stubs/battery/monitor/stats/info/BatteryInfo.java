// Stand-in for the APM battery SDK's battery snapshot; with no battery service it keeps zero values.
package battery.monitor.stats.info;

public class BatteryInfo {
    public float batteryTemperature;
    public int capacityPercent;
    private boolean initialized;

    public static final class Holder {
        public static final BatteryInfo INSTANCE = new BatteryInfo();
    }

    public static BatteryInfo getInstance() {
        return Holder.INSTANCE;
    }

    public void init() {
        initialized = true;
    }
}
