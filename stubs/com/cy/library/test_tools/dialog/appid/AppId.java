// Stand-in for the CY ad test-tools library's test app-id switches (the tool is not shipped): every switch is off.
package com.cy.library.test_tools.dialog.appid;

public enum AppId {
    FL,
    Sigmob;

    /** Set by the test-tools dialog to use the test ids below. */
    public boolean isEnable;
    public String testId;
    public String testKey;
}
