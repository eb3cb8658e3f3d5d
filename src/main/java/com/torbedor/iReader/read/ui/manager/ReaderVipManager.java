package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.privilege.PrivilegeManager;

/**
 * Whether the reader is a VIP, for the pages that change with it. The answer comes from
 * PrivilegeManager every time it is asked; while registered (the shelf is shown) the last answer
 * is kept as well.
 */
public class ReaderVipManager {

    private static final ReaderVipManager INSTANCE = new ReaderVipManager();

    private boolean registered;
    private boolean lastVip;

    public static ReaderVipManager getInstance() {
        return INSTANCE;
    }

    public void register() {
        registered = true;
        lastVip = PrivilegeManager.getInstance().hasPrivilege(false);
    }

    public void unregister() {
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isVip() {
        lastVip = PrivilegeManager.getInstance().hasPrivilege(false);
        return lastVip;
    }
}
