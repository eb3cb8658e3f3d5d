package com.torbedor.iReader.read.ui.bean;

/**
 * Settings of the reminder push that calls the reader back to a book ("push" in the init
 * config, mapped by fastjson). An incrId of 0 means the server sent none.
 */
public class ReadRecallPushConfig {

    private int incrId;

    public int getIncrId() {
        return incrId;
    }

    public void setIncrId(int incrId) {
        this.incrId = incrId;
    }

    @Override
    public String toString() {
        return "ReadRecallPushConfig{incrId=" + incrId + "}";
    }
}
