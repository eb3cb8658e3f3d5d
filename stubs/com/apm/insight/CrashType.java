// Stand-in for the APM crash SDK's crash kinds.
package com.apm.insight;

public enum CrashType {
    JAVA,
    LAUNCH,
    NATIVE,
    ANR,
    CUSTOM_JAVA
}
