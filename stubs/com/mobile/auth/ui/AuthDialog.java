// Stand-in for a dialog of the carrier one-click sign-in SDK (SDK not shipped): only the un-woven show/dismiss its weave hook calls.
package com.mobile.auth.ui;

import android.app.Dialog;
import android.content.Context;

public class AuthDialog extends Dialog {
    public AuthDialog(Context context) {
        super(context);
    }

    public void original$show() {
        super.show();
    }

    public void original$dismiss() {
        super.dismiss();
    }
}
