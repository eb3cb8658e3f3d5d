/*
 * Empty interface that declares no members.
 */
package com.dj.cihuai.leak;

public interface LeakObserver {
}
