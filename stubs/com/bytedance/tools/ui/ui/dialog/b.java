// Stand-in for a dialog of the Pangle test-tools library (SDK not shipped): only the un-woven show/dismiss its weave hook calls.
package com.bytedance.tools.ui.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class b extends Dialog {
    public b(Context context) {
        super(context);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
