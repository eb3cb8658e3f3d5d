/*
 * Declares a final module type that adds no members to BaseModule.
 */
package com.volcengine.mobsecBiz.metasec.ml;

import com.dj.cihuai.core.BaseModule;

public final class PglMS extends BaseModule {
}
