package com.torbedor.iReader.core.serializedEpub.bean;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Pre-purchase facts of a chapter: the buy buttons and the auto-buy switch. The user's own choice
 * of the switch (1 off, 2 on) wins over the server's default.
 */
public class FeePreInfo {

    private static final String KEY_USER_AUTO_BUY = "fee_user_auto_buy_switch";

    public FeeButton[] mFeeButtons;
    /** the server's default of the auto-buy switch */
    public boolean mAutoBuy;

    public boolean getAutoBuySwitch() {
        int user = SPHelper.getInstance().getInt(KEY_USER_AUTO_BUY, 0);
        if (user == 0) {
            return mAutoBuy;
        }
        return user == 2;
    }

    public static void setUserAutoBuySwitch(int state) {
        SPHelper.getInstance().setInt(KEY_USER_AUTO_BUY, state);
    }
}
