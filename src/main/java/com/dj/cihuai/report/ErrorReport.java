/*
 * ReportBundle at ERROR severity whose onBuild adds nothing, so its archive holds only common
 * parameters, extras and attached files.
 */
package com.dj.cihuai.report;

import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.util.Map;

public class ErrorReport extends ReportBundle {

    public ErrorReport(ReportField field, Map<String, String> extras) {
        super(field, extras);
    }

    @Override
    public void onBuild() {

    }

    @Override
    public Severity getSeverity() {
        return Severity.ERROR;
    }



}
