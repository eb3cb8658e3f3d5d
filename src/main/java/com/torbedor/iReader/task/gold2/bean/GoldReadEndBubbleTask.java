package com.torbedor.iReader.task.gold2.bean;

/**
 * 章末气泡金币任务（类型 28、29）
 */
public class GoldReadEndBubbleTask extends GoldTasknd {

    private String showName;
    private String content;
    private Extension extension;
    private Bubble bubble;
    private SStatus sStatus;

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    public void setBubble(Bubble bubble) {
        this.bubble = bubble;
    }

    public void setStatus(SStatus status) {
        this.sStatus = status;
    }
}
