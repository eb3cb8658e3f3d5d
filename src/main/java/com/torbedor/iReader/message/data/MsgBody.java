package com.torbedor.iReader.message.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a message list: the rows, the id of the last one (where the next page starts) and
 * the total count.
 */
public class MsgBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<MsgItemData> msgList;
    private String lastId;
    private int totalCount;
    private int unreadCount;

    public List<MsgItemData> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MsgItemData> msgList) {
        this.msgList = msgList == null ? null : new ArrayList<>(msgList);
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
