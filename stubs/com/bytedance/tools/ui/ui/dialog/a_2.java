// Stand-in for a dialog of the Pangle test-tools library (not shipped): the show/dismiss accessors its weave hook calls.
package com.bytedance.tools.ui.ui.dialog;

import android.app.Dialog;
import android.content.Context;

public class a_2 extends Dialog {
    public a_2(Context context) {
        super(context);
    }

    /** The un-woven show. */
    public static void access$000(a_2 dialog) {
        dialog.original$show();
    }

    /** The un-woven dismiss. */
    public static void access$003(a_2 dialog) {
        dialog.original$dismiss();
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
