package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The order of a locked chapter: its unlock ways, pre-purchase facts and charging style.
 */
public class ReadOrder {
    public LockInfo lockInfo;
    public FeePreInfo mFeePreInfo;
    public ChargingInfo chargingInfo;
}
