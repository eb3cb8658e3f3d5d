// Stand-in for the Pangle SDK's key/value bundle (the SDK is not shipped).
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {
    int intValue(int key);
}
