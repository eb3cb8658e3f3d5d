// Stand-in for the analytics SDK's dynamic super-properties callback.
package com.torbedor.analytics;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
