// Stand-in for the Kuaishou ad SDK debug tool's input-picker listener of the slot detail page (the tool is not shipped).
package com.kwad.devTools;

final class PosIdDetailActivity$2 {
    final PosIdDetailActivity host;

    PosIdDetailActivity$2(PosIdDetailActivity host) {
        this.host = host;
    }
}
