package com.dj.cihuai.core;

/**
 * Base of the security SDK's modules; a module class only names itself to the SDK.
 */
public abstract class BaseModule {
}
