// Stand-in for the Kuaishou ad SDK debug tool's basic information page (the tool is not shipped): an empty page.
package com.kwad.devTools.f;

import androidx.fragment.app.Fragment;

public class a_2 extends Fragment {
}
