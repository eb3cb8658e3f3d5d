package com.torbedor.report.report;

/**
 * The scene a report is about: a code for the server and a readable message.
 */
public enum ReportField {

    OPEN_BOOK(1001, "打开书籍失败");

    private final int code;
    private final String value;

    ReportField(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
