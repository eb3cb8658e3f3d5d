/*
 * Process-wide static state and settings for the comic reader. Mode methods reduce a book's
 * readType bit mask and the user's screenType to one flag for the current orientation, and several
 * public names are thin aliases of getReadMode and isPagerMode. Settings are read and written
 * through SPHelper. Runtime state (the open CartoonBookSession, reader flags, the last head result
 * and download results) lives in static fields: the session sets it in open and close, and
 * resetState clears it.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画阅读的公共状态与设置。
 * <p>
 * 阅读方式标志（书的 readType，调用方多叫 pageCount）按位：1 竖屏翻页，2 竖屏滚动，4 横屏翻页，8 横屏滚动；
 * 0 表示条漫（只能滚动）。screenType 为用户选的方式：1 翻页，0 滚动，-1 未选（按书的默认）。
 * </p>
 */
public class CartoonHelper {

    /**
     * The flags are single bits that combine; for example, readType 3 allows portrait paging and
     * portrait scrolling, and 12 allows only landscape modes.
     */
    public static final int FLAG_PORTRAIT_PAGE = 1;
    public static final int FLAG_PORTRAIT_LIST = 2;
    public static final int FLAG_LANDSCAPE_PAGE = 4;
    public static final int FLAG_LANDSCAPE_LIST = 8;

    /**
     * SPHelper keys; these values persist across launches, unlike the static fields below.
     */
    private static final String KEY_DOUBLE_CLICK_ZOOM = "cartoon_double_click_zoom";
    private static final String KEY_SENSOR = "cartoon_read_sensor";
    private static final String KEY_NETWORK_PROMPT = "cartoon_network_prompt";
    private static final String KEY_NET_ALERT_REMIND = "cartoon_net_alert_remind";
    private static final String KEY_CARTOON_ENABLED = "cartoon_enabled";
    private static final String KEY_CARTOON_VISIBLE = "cartoon_visible";
    private static final String KEY_CARTOON_AUTO_PLAY = "cartoon_auto_play";
    private static final String KEY_ORIENTATION_PREFIX = "cartoon_orientation_";
    private static final String KEY_LAST_MODE_PREFIX = "cartoon_last_mode_";

    /**
     * Only one session is current; a later open replaces the earlier one, and close sets this back
     * to null.
     */
    private static CartoonBookSession currentBook;
    private static boolean readerActive;
    private static boolean portraitLocked;
    private static boolean newBookAdded;
    private static CartoonHeadResult headResult;
    /**
     * Guarded by its own monitor; callers get copies, never the list itself.
     */
    private static final List<CartoonDownloadResult> downloadResults = new ArrayList<>();

    /** 一章的章节文件：放在该章的目录里 */
    public static String getChapterFilePath(String cartoonId, int paintId) {
        // The file name is appended with no separator added, and the same path serves as the
        // download task key in CartoonBookSession.
        return PATH.getPaintPath(cartoonId, String.valueOf(paintId)) + "chapter.zyc";
    }

    // ------------------------------------------------------------------ 阅读方式

    public static boolean hasFlag(int readType, int flag) {
        // readType 0 reports both list flags and neither page flag; for example, hasFlag(0, 1) is
        // false, hasFlag(0, 8) is true and hasFlag(5, 4) is true.
        if (readType == 0) {
            return flag == FLAG_PORTRAIT_LIST || flag == FLAG_LANDSCAPE_LIST;
        }
        return (readType & flag) != 0;
    }

    /** 书支持竖屏阅读（条漫也是竖屏） */
    public static boolean isVerticalType(int readType) {
        // A landscape-only type such as 12 gives false.
        return readType == 0 || hasFlag(readType, FLAG_PORTRAIT_PAGE) || hasFlag(readType, FLAG_PORTRAIT_LIST);
    }

    /** 横版漫画（服务端 bookType 2） */
    public static boolean isHorizontalBook(int bookType) {
        return bookType == 2;
    }

    /**
     * 当前方向下实际使用的方式标志：用户选了且书支持就用用户的，否则优先翻页，再退到滚动
     */
    public static int getReadMode(int readType, int screenType, boolean portrait) {
        int page = portrait ? FLAG_PORTRAIT_PAGE : FLAG_LANDSCAPE_PAGE;
        int list = portrait ? FLAG_PORTRAIT_LIST : FLAG_LANDSCAPE_LIST;
        // For example, readType 3 in portrait with screenType 0 gives 2; readType 1 in portrait
        // with screenType 0 has no list bit and falls through to page 1.
        if (screenType == 1 && hasFlag(readType, page)) {
            return page;
        }
        if (screenType == 0 && hasFlag(readType, list)) {
            return list;
        }
        if (hasFlag(readType, page)) {
            return page;
        }
        // The last fallback returns the list flag without checking support, so readType 8 in
        // portrait gives 2; readType 0 always ends here.
        return list;
    }

    public static int calcPageMode(int readType, int screenType, boolean portrait) {
        return getReadMode(readType, screenType, portrait);
    }

    /**
     * This method and its aliases take (screenType, readType), the reverse of getReadMode's order.
     */
    public static boolean isPagerMode(int screenType, int readType, boolean portrait) {
        int mode = getReadMode(readType, screenType, portrait);
        return mode == FLAG_PORTRAIT_PAGE || mode == FLAG_LANDSCAPE_PAGE;
    }

    public static boolean isReadByPage(int screenType, int readType, boolean portrait) {
        return isPagerMode(screenType, readType, portrait);
    }

    public static boolean shouldUsePager(int screenType, int readType, boolean portrait) {
        return isPagerMode(screenType, readType, portrait);
    }

    public static boolean isViewPagerMode(int screenType, int readType, boolean portrait) {
        return isPagerMode(screenType, readType, portrait);
    }

    public static boolean isModeApplied(int screenType, int readType, boolean portrait) {
        return isPagerMode(screenType, readType, portrait);
    }

    /** 横屏翻页时一屏两页 */
    public static boolean isDoublePageMode(int screenType, int readType, boolean portrait) {
        // Only landscape pager mode shows two pages; portrait always gives false.
        return !portrait && isPagerMode(screenType, readType, portrait);
    }

    public static boolean canApplyMode(int readType, int target) {
        return hasFlag(readType, target);
    }

    /** 记下用户在这个方向上最后切到的方式 */
    public static void recordModeChange(boolean portrait, int readType, int target) {
        // One value per orientation, shared by all books.
        SPHelper.getInstance().setInt(KEY_LAST_MODE_PREFIX + (portrait ? "portrait" : "landscape"), target);
    }

    /** 记下这种书上次的屏幕方向 */
    public static void setCartoonOrientation(int readType, boolean portrait) {
        // The key is built from the readType value, so books with the same readType share one
        // saved orientation.
        SPHelper.getInstance().setBoolean(KEY_ORIENTATION_PREFIX + readType, portrait);
    }

    // ------------------------------------------------------------------ 设置

    public static boolean isDoubleClickZoom() {
        // Double-click zoom, sensor and network prompt all default to true until set.
        return SPHelper.getInstance().getBoolean(KEY_DOUBLE_CLICK_ZOOM, true);
    }

    public static void setDoubleClickZoom(boolean enable) {
        SPHelper.getInstance().setBoolean(KEY_DOUBLE_CLICK_ZOOM, enable);
    }

    public static boolean isSensorEnable() {
        return SPHelper.getInstance().getBoolean(KEY_SENSOR, true);
    }

    public static void setSensor(boolean enable) {
        SPHelper.getInstance().setBoolean(KEY_SENSOR, enable);
    }

    public static boolean isNetworkPrompt() {
        return SPHelper.getInstance().getBoolean(KEY_NETWORK_PROMPT, true);
    }

    public static void setNetworkPrompt(boolean enable) {
        SPHelper.getInstance().setBoolean(KEY_NETWORK_PROMPT, enable);
    }

    /** 非 WiFi 提示框里“下次不再提醒”的反面：true 表示下次还提醒 */
    public static void saveNetAlertRemind(boolean remind) {
        // Writes both keys, so the network prompt setting always follows the last remind choice.
        SPHelper.getInstance().setBoolean(KEY_NET_ALERT_REMIND, remind);
        setNetworkPrompt(remind);
    }

    public static void setCartoonEnabled(boolean enable) {
        SPHelper.getInstance().setBoolean(KEY_CARTOON_ENABLED, enable);
    }

    public static void setCartoonVisible(boolean visible) {
        SPHelper.getInstance().setBoolean(KEY_CARTOON_VISIBLE, visible);
    }

    public static void setCartoonAutoPlay(boolean autoPlay) {
        SPHelper.getInstance().setBoolean(KEY_CARTOON_AUTO_PLAY, autoPlay);
    }

    // ------------------------------------------------------------------ 阅读状态

    public static void setCurrentBook(CartoonBookSession session) {
        currentBook = session;
    }

    public static void setReaderActive(boolean active) {
        readerActive = active;
    }

    public static void setPortraitLocked(boolean locked) {
        portraitLocked = locked;
    }

    public static boolean isPortraitLocked() {
        return portraitLocked;
    }

    public static boolean isBookOpened() {
        // Needs both a current session and a loaded library record, so a session whose database
        // lookup failed counts as not opened.
        return currentBook != null && currentBook.getBookItem() != null;
    }

    public static boolean isChapterReady() {
        // Ready means CartoonHeadManager returns a header for the current session's chapter id.
        return currentBook != null && currentBook.getHead(currentBook.getCurrentChapter()) != null;
    }

    /** 漫画没有自动滚动，正在加载章节时视同滚动中 */
    public static boolean isAutoScrolling() {
        return currentBook != null && currentBook.loadingChapterId > 0;
    }

    /** 打开时新插入书库的漫画，退出时问是否加入书架 */
    public static void setNewBookAdded(boolean added) {
        newBookAdded = added;
    }

    public static boolean isAddShelfEnabled() {
        return newBookAdded;
    }

    /** 阅读器里打开而新插入的书先记为临时书 */
    public static boolean isTmpInsertEnabled() {
        // readerActive is set true by CartoonBookSession.open and cleared only by resetState.
        return readerActive;
    }

    public static CartoonHeadResult getHeadResult() {
        return headResult;
    }

    public static void setHeadResult(CartoonHeadResult result) {
        headResult = result;
    }

    public static List<CartoonDownloadResult> getDownloadResults() {
        synchronized (downloadResults) {
            // The copy lets callers iterate without holding the lock or seeing later changes.
            return new ArrayList<>(downloadResults);
        }
    }

    public static void clearDownloadResults() {
        synchronized (downloadResults) {
            downloadResults.clear();
        }
    }

    /**
     * Clears in-memory state only; SPHelper settings and portraitLocked are left as they are.
     */
    public static void resetState() {
        currentBook = null;
        readerActive = false;
        newBookAdded = false;
        headResult = null;
        clearDownloadResults();
    }
}
