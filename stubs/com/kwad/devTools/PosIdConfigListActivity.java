// Stand-in for the Kuaishou ad SDK debug tool's type picker (the tool is not shipped): it offers no type and returns nothing.
package com.kwad.devTools;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class PosIdConfigListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
