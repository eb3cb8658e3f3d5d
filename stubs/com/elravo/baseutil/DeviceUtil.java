// Stand-in for a device helper of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.baseutil;

public class DeviceUtil {
    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
