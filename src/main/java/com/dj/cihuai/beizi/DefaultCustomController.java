package com.dj.cihuai.beizi;

import com.beizi.fusion.BeiZiCustomController;

/**
 * The privacy controller the BeiZi SDK gets when the app has set none: no OAID is handed over
 * until the app's OAID is known and set through BeiziInitManager.
 */
public class DefaultCustomController extends BeiZiCustomController {

    @Override
    public boolean isCanUseOaid() {
        return false;
    }

    @Override
    public String getDevOaid() {
        return "";
    }
}
