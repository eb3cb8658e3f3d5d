// Stand-in for a dialog of the CY ad test-tools library (SDK not shipped): only the un-woven show/dismiss its weave hook calls.
package com.cy.library.test_tools.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
