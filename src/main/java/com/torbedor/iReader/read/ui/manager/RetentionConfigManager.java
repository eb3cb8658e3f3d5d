package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.read.ui.bean.RetainUserBean;

/**
 * Settings of the retention offers (books and coins offered to a reader about to leave). They
 * are asked for again after every sign-in; until the server has sent them no offer is made.
 */
public class RetentionConfigManager {

    public static final RetentionConfigManager INSTANCE = new RetentionConfigManager();

    private RetainUserBean config;

    private RetentionConfigManager() {
    }

    /**
     * Drops the settings of the previous account; the offers stay off until new settings come.
     */
    public void requestConfig() {
        config = null;
    }

    public RetainUserBean getConfig() {
        return config;
    }
}
