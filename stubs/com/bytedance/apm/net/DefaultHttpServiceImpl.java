// Stand-in for the ByteDance APM SDK's default HTTP service (the SDK is not shipped; it sends nothing).
package com.bytedance.apm.net;

import com.bytedance.services.apm.api.IHttpService;

public class DefaultHttpServiceImpl implements IHttpService {
}
