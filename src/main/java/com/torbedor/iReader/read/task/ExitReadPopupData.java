/*
 * Immutable description of an exit-reading popup, created only through its Builder: the key,
 * title, button texts, content, an optional extra string and the related ReadGoldTask are copied
 * once from the builder and then exposed read-only.
 */
package com.torbedor.iReader.read.task;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

public class ExitReadPopupData {
    private String key;//当前弹窗的key值
    private String title;//标题
    private String content;//主体内容文字
    private String leftBtn;//左侧按钮的文字
    private String rightBtn;//右侧按钮的文字
    private ReadGoldTask goldTask;
    private String extra;
    /**
     * Leaves out goldTask and extra, so two instances that differ only in those print the same
     * text.
     */
    @Override
    public String toString() {
        return "ExitReadPopupData{" +
                "key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", leftBtn='" + leftBtn + '\'' +
                ", rightBtn='" + rightBtn + '\'' +
                '}';
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getLeftBtn() {
        return leftBtn;
    }

    public String getExtra() {
        return extra;
    }

    public ReadGoldTask getGoldTask() {
        return goldTask;
    }

    public String getRightBtn() {
        return rightBtn;
    }

    /**
     * Private, so Builder.build is the only way to create one; it copies each builder field at
     * that moment, and later builder changes do not reach objects already built.
     */
    private ExitReadPopupData(Builder h) {
        this.key = h.key;
        this.title = h.title;
        this.content = h.content;
        this.leftBtn = h.leftBtn;
        this.rightBtn = h.rightBtn;
        this.goldTask = h.goldTask;
        this.extra = h.extra;
    }

    public static class Builder {
        private String key;
        /**
         * Title and both button labels default to string resources looked up when the Builder is
         * constructed; content and extra stay null unless they are set.
         */
        private String title = APP.getString(R.string.read_task_dialog_title);
        private String content;
        private String leftBtn = APP.getString(R.string.read_task_dialog_btn_exit);
        private String rightBtn = APP.getString(R.string.read_task_dialog_btn_continue);
        private ReadGoldTask goldTask;
        private String extra;

        /**
         * Key and gold task are taken up front, but nothing checks them, so either may still be
         * null.
         */
        public Builder(String key, ReadGoldTask goldTask){
            this.key = key;
            this.goldTask = goldTask;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setLeftBtn(String leftBtn) {
            this.leftBtn = leftBtn;
            return this;
        }

        public ExitReadPopupData build() {
            return new ExitReadPopupData(this);
        }

        public Builder setExtra(String extra){
            this.extra = extra;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRightBtn(String rightBtn) {
            this.rightBtn = rightBtn;
            return this;
        }


    }
}
