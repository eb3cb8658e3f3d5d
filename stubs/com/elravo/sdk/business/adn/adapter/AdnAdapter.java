// Stand-in for an ad-network adapter (none is ever created here) of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.sdk.business.adn.adapter;

public abstract class AdnAdapter {
    public abstract AdnInfo getAdnInfo();

    public abstract boolean isDownloadType();

    public static class AdnInfo {
        private final int adnId;
        private final String slotKey;

        public AdnInfo(int adnId, String slotKey) {
            this.adnId = adnId;
            this.slotKey = slotKey;
        }

        public int getAdnId() { return adnId; }
        public String getSlotKey() { return slotKey; }
    }
}
