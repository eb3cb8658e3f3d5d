package com.dj.cihuai.oaid;

/**
 * Where the app's OAID supplier is registered once the OAID is known.
 */
public class OaidRegistry {

    private static final OaidRegistry sInstance = new OaidRegistry();

    private volatile OaidSupplier supplier;

    public static OaidRegistry getInstance() {
        return sInstance;
    }

    public void register(OaidSupplier supplier) {
        this.supplier = supplier;
    }

    /** The OAID, or "" when none may be used. */
    public String getOaid() {
        OaidSupplier s = supplier;
        if (s == null || !s.isCanUseOaid()) {
            return "";
        }
        String oaid = s.getOaid();
        return oaid == null ? "" : oaid;
    }
}
