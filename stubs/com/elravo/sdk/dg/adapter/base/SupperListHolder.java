// Stand-in for the debug list holder of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.dg.adapter.base;

import android.view.View;

public class SupperListHolder {
    public final View itemView;

    public SupperListHolder(View itemView) {
        this.itemView = itemView;
    }
}
