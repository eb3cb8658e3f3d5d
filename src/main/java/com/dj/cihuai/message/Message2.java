package com.dj.cihuai.message;

/**
 * A message handed between the monitoring tasks.
 */
public interface Message2 {
}
