// Stand-in for the AnyThink (TopOn) SDK's native-ad prepare info (the SDK is not shipped).
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    private List<View> clickViewList = new ArrayList<>();

    public List<View> getClickViewList() {
        return clickViewList;
    }

    public void setClickViewList(List<View> clickViewList) {
        this.clickViewList = clickViewList;
    }
}
