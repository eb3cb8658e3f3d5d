package com.torbedor.report;

/**
 * How serious a report is.
 */
public enum Severity {
    INFO,
    WARNING,
    ERROR
}
