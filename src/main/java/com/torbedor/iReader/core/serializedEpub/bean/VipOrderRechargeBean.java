package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A payment way of a VIP order (first one, second one); one is selected.
 */
public class VipOrderRechargeBean {
    public String title;
    public String type;
    /** 1 selected */
    private int selectedStatus;

    public boolean isSelected() {
        return selectedStatus == 1;
    }

    public void setSelectedStatus(int status) {
        selectedStatus = status;
    }
}
