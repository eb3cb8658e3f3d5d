// Stand-in for the Qumeng ad SDK's location value (the SDK is not shipped).
package com.qumeng.advlib.core;

public interface IQLocation {
}
