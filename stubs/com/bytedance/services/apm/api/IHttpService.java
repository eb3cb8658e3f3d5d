// Stand-in for the ByteDance APM SDK's HTTP service interface (the SDK is not shipped).
package com.bytedance.services.apm.api;

public interface IHttpService {
}
