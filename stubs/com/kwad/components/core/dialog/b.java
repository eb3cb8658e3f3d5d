// Stand-in for a dialog of the Kuaishou ad SDK (SDK not shipped): only the un-woven show/dismiss its weave hook calls.
package com.kwad.components.core.dialog;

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
