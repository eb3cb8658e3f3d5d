/*
 * Groups the listening page's row models as nested classes. Four of them extend HolderBean and
 * return the type string that PlayerRecyclerAdapter maps to a holder. RecommendItemBean and
 * OtherInfo are plain data used inside or beside the list.
 */
package com.torbedor.iReader.read.TtsNew.bean;

import com.torbedor.iReader.read.TtsNew.ui.view.PlayControllerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书页的数据：头部（书和章节）、播放控制条、推荐、信息流广告位
 */
public class TTSPlayPage {

    /**
     * 头部：在听的书和章节、免费时长
     */
    public static class VoicePlay extends HolderBean {
        public String bookId;
        public String bookName;
        public int chapterId;
        public String chapterName;
        public String bookCoverUrl;
        public boolean isInBookShelf;
        /** 这本书不许听书 */
        public boolean isForbidTTS;
        /** 显示免费时长倒计时 */
        public boolean isShowTimer;
        /** 还能看视频解锁时长 */
        public boolean canUnlock = true;
        /** 剩余免费时长（毫秒） */
        public long remainFreeTime;

        @Override
        public String getHolderType() {
            return TYPE_HEADER;
        }
    }

    /**
     * 播放控制条
     */
    public static class ControlBean extends HolderBean {
        /** 播放状态：0 停止，1 初始化完，3 播放，4 暂停 */
        public int playStatus;
        public int progress;
        public int totalDuration;
        public boolean isHasPreChap;
        public boolean isHasNextChap;
        /**
         * Starts true, so the seek bar can be dragged unless something turns it off.
         */
        public boolean isSeekEnable = true;
        public String speed;
        public String voiceName;
        public String alarmText;
        public String menuCount;
        public int downloadVisible;
        public String downloadText;
        public boolean isHasDownload;
        /**
         * The click and seek listeners travel inside the bean, so the holder that binds it
         * connects the control bar to the page's handlers.
         */
        public PlayControllerLayout.PlayControlClickedListener onPlayControlClickedListener;
        public PlayControllerLayout.SeekStopTrackingListener onStopTrackingThumbListener;

        @Override
        public String getHolderType() {
            return TYPE_CONTROL;
        }
    }

    /**
     * 相似书推荐
     */
    public static class RecommendBean extends HolderBean {
        public String title;
        /**
         * Starts as an empty list so a holder can loop over books without a null check.
         */
        public List<RecommendItemBean> books = new ArrayList<>();

        @Override
        public String getHolderType() {
            return TYPE_RECOMMEND;
        }
    }

    public static class RecommendItemBean {
        public String id;
        public String name;
        public String cover;
        public String url;
    }

    /**
     * 信息流广告位
     */
    public static class FeedAdBean extends HolderBean {
        /** 插在列表的第几项 */
        public int position;
        /** 已上报曝光 */
        public boolean exposed;

        @Override
        public String getHolderType() {
            return TYPE_FEED_AD;
        }
    }

    /**
     * 其他信息：这本书有没有真人有声版
     */
    public static class OtherInfo {
        public boolean isFree;
        public int listenBookId;
        public String listenBookUrl;
    }
}
