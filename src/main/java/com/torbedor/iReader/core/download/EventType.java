package com.torbedor.iReader.core.download;

/**
 * Which of the two config transfers an event belongs to.
 */
public enum EventType {
    BACKUP,
    RESTORE
}
