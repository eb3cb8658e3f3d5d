/*
 * Handles the "listen from this paragraph" request from the reading page. An empty start position
 * ends the request. Otherwise an A/B experiment value picks the branch: "bt1" checks
 * listening-time privilege and then either plays TTS from the position or opens the player page,
 * "bt2" always opens the player page, and any other value does nothing. Both paths build a
 * TTSSaveBean from the book's item (path, ID, cover and current chapter). Failures are caught and
 * logged, so the caller never sees an exception.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Bundle;
import android.text.TextUtils;

import com.dj.cihuai.tracker.FloatClickTracker;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

/**
 * 从本段听功能帮助类
 */
public class ListenFromParagraphHelper {
    
    /**
     * 检查是否有听书时长
     * @return true表示有听书时长，可以开始播放；false表示没有听书时长，需要跳转到听书播放器页面
     */
    private boolean hasListenDuration() {
        // An exception from the privilege check counts as having no listening time, which sends
        // the "bt1" branch to the player page.
        try {
            return PrivilegeManager.getInstance().hasListenTime();
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ListenFromParagraph", "检查听书时长异常: " + e.getMessage());
            }
            return false;
        }
    }
    
    /**
     * 创建TTSSaveBean对象
     * @param book 书籍对象
     * @param text 选中文本
     * @param position 起始位置
     * @return TTSSaveBean对象，失败返回null
     */
    private TTSSaveBean createSaveBean(AbstractBook book, String text, String position) {
        // Returns null when the book lacks a path or a positive ID, or when anything throws; both
        // callers stop at a null result.
        try {
            String bookPath = getBookPath(book);
            int bookID = getBookId(book);
            
            // 检查书籍信息是否完整
            if (TextUtils.isEmpty(bookPath) || bookID <= 0) {
                if (PluginRely.isDebuggable()) {
                    LOG.E("ListenFromParagraph", "书籍信息不完整: bookPath=" + bookPath + ", bookId=" + bookID);
                }
                return null;
            }
            
            // 获取插图路径并进行容错处理
            String iconPath = PATH.getBookCoverPath(bookPath);
            // If the local cover file is missing, a cover URL from the bookshelf manager is used
            // instead.
            if (TextUtils.isEmpty(iconPath) || !FILE.isExist(iconPath)) {
                iconPath = BookshelfManager.getBookCoverUrl(1, bookID);
            }
            
            // 获取章节索引
            int chapterIndex = (book != null) ? book.getCurChapterIndex() : 0;
            
            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "创建TTSSaveBean: bookId=" + bookID +
                    ", bookPath=" + bookPath +
                    ", position=" + position +
                    ", chapIndex=" + chapterIndex + ", chapterName=" + text);
            }
            
            // 使用TtsUtils创建TTSSaveBean
            return TtsUtils.createSaveBean(bookID, bookPath, position, chapterIndex,
                text, false, iconPath);
                
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ListenFromParagraph", "创建TTSSaveBean异常: " + e.getMessage());
            }
            return null;
        }
    }
    
    /**
     * 跳转到听书播放器页面
     * @param book 书籍对象
     * @param text 选中文本
     * @param position 起始位置
     */
    private void jumpToPlayer(AbstractBook book, String text, String position) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "无听书时长，跳转到听书播放器页面，位置: " + position);
            }
            
            // 创建TTSSaveBean
            TTSSaveBean ttsSaveBean = createSaveBean(book, text, position);
            if (ttsSaveBean == null) {
                if (PluginRely.isDebuggable()) {
                    LOG.E("ListenFromParagraph", "创建TTSSaveBean失败");
                }
                return;
            }

            
            // 准备扩展数据
            Bundle bundle = new Bundle();
            // These extras travel with the bean to the player fragment: not a first open, sync the
            // read position with the server, and the time the request was made.
            bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
            bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
            bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, System.currentTimeMillis());
            
            // 跳转到听书播放器页面
            TtsEntryUtils.showPlayerFragment(ttsSaveBean, true, true, bundle);
            
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ListenFromParagraph", "跳转播放器页面异常: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 直接播放
     * @param book 书籍对象
     * @param text 选中文本
     * @param position 起始位置
     */
    private void playFromPosition(AbstractBook book, String text, String position) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "有听书时长，直接从位置开始播放: " + position);
            }
            
            // 检查TTS当前状态
            boolean canDirectPlay = false;
            // A failure in this status check leaves canDirectPlay false, so the code falls through
            // to starting a fresh session.
            try {
                TtsEntryUtils ttsInstance = TtsEntryUtils.getInstance2();
                if (ttsInstance != null && ttsInstance.ttsPlayer != null) {
                    // 检查是否有正在播放的TTS且是同一本书
                    canDirectPlay = TtsEntryUtils.isReady() || TtsEntryUtils.isPlaying() || TtsEntryUtils.isPaused();
                    String bookId = String.valueOf(getBookId(book));
                    String currentBookId = TtsEntryUtils.getCurrentBookId();
                    if (!bookId.equals(currentBookId)) {
                        canDirectPlay = false;
                    }
                }
            } catch (Exception e) {
                 LOG.E("ListenFromParagraph", "检查TTS状态异常: " + e.getMessage());
            }
            
            // 如果可以直接播放，跳转到指定位置
            if (canDirectPlay) {
                try {
                    // Within the current session, setPitch is given the position to move playback
                    // there; the method returns whether or not the call throws.
                    TtsEntryUtils.setPitch(position);
                } catch (Exception e) {
                    LOG.E("ListenFromParagraph", "TTS位置跳转异常: " + e.getMessage());
                }
                return;
            }
            
            // 如果不能直接播放，需要创建新的TTS并设置起始位置
            // 先停止当前播放的TTS（如果有的话）
            if (TtsEntryUtils.getInstance2() != null) {
                if (TtsEntryUtils.getInstance2().ttsPlayer != null && !TtsEntryUtils.getInstance2().ttsPlayer.hasPlayer()){
                    TtsEntryUtils.releaseInstance();
                } else if (TtsEntryUtils.getInstance2().ttsData.openBean.getFilePath().equals(getBookPath(book))) {
                    TtsEntryUtils.stopBy(BID.TTSStopBy.notRecord);
                } else {
                    TtsEntryUtils.releaseInstance();
                }
            }
            
            // 创建新的TTSSaveBean
            TTSSaveBean ttsSaveBean = createSaveBean(book, text, position);
            if (ttsSaveBean == null) {
                 if (PluginRely.isDebuggable()) {
                     LOG.E("ListenFromParagraph", "创建TTSSaveBean失败，直接返回");
                 }
                 return;
            }
            
            // The new session is started through the float click tracker using the bean's book ID,
            // the book name and the bean.
            FloatClickTracker.startListen(false,ttsSaveBean.getBookID(),1,getBookName(book),ttsSaveBean);
            
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ListenFromParagraph", "直接播放异常: " + e.getMessage());
            }
        }
    }
    
    /**
     * Each accessor is null-safe and returns "" or 0 when the book or its item is missing.
     */
    public String getBookPath(AbstractBook book) {
        return book != null && book.getBookItem() != null ? book.getBookItem().mFile : "";
    }

    public int getBookId(AbstractBook book) {
        return book != null && book.getBookItem() != null ? book.getBookItem().mBookID : 0;
    }

    public String getBookName(AbstractBook book) {
        return book != null && book.getBookItem() != null ? book.getBookItem().mName : "";
    }

    /**
     * 处理从本段听功能
     * @param book 书籍对象
     * @param text 选中文本
     * @param position 起始位置
     */
    public void handleListenFromParagraph(AbstractBook book, String text, String position) {
        try {
            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "=== 从本段听功能被触发 ===");
            }
            
            // 检查位置是否有效
            if (TextUtils.isEmpty(position)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("ListenFromParagraph", "无法获取有效位置，退出");
                }
                return;
            }
            
            // 获取新实验配置值
            String experimentValue = ABTestUtil.getReadPageLongPressAddListenBookEntryValue();
            
            if (PluginRely.isDebuggable()) {
                LOG.D("ListenFromParagraph", "实验配置值: " + experimentValue + " ,高亮选择开始位置: " + position);
            }
            
            // 根据实验配置值决定处理方式
            if ("bt1".equals(experimentValue)) {
                // 实验组1：需要先检查听书时长
                boolean hasDuration = hasListenDuration();
                
                if (PluginRely.isDebuggable()) {
                    LOG.D("ListenFromParagraph", "实验组1 - 是否有听书时长，可以直接播放：" + hasDuration);
                }
                
                if (hasDuration) {
                    // 有听书时长：直接播放
                    playFromPosition(book, text, position);
                } else {
                    // 无听书时长：跳转到听书播放器页面
                    jumpToPlayer(book, text, position);
                }
            } else if ("bt2".equals(experimentValue)) {
                // 实验组2：直接跳转到听书播放器页面（不判断听书时长）
                jumpToPlayer(book, text, position);
            }
            
        } catch (Exception e) {
            // Catches anything left over so that a failed request never reaches the reading page.
            LOG.e("handleListenFromParagraph", e);
        }
    }
}
