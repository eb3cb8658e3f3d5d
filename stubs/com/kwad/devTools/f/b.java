// Stand-in for the Kuaishou ad SDK debug tool's global config page (the tool is not shipped): an empty page.
package com.kwad.devTools.f;

import androidx.fragment.app.Fragment;

public class b extends Fragment {
}
