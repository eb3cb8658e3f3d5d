/*
 * Parses an ad-launch link into a pending book id, chapter, name and short-play id, then opens
 * them once the shelf page is showing. startToufang has to run first. tryOpenBook and
 * openTFBookByBookId consume the book id, and starShortPlay consumes the short-play id. Other
 * startup code shares the public static flags, and needSchemeOpenBookAgain holds the book back
 * until an account exists.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * 投放（RTA）拉起：从启动链接里取出要打开的书或短剧，等书架页打开（且已有帐号）后再打开。
 * 链接形如 xxx://host/readbook?from=rta&bookid=1&chapid=1&duanjuid=2&txtAB=a
 */
public class OpenTFBookHelper {

    private static final String KEY_BOOK_ID = "bookid";
    private static final String KEY_CHAP_ID = "chapid";
    private static final String KEY_BOOK_NAME = "bookname";
    private static final String KEY_DUANJU_ID = "duanjuid";
    private static final String KEY_TXT_AB = "txtAB";
    private static final String FROM_SOURCE = "toufang";
    /** 投放书籍的打开优先级 */
    private static final int OPEN_PRIORITY = 10;
    /** 短剧的播放来源：投放 */
    private static final int PLAY_SOURCE_TOUFANG = 2;

    /** 启动链接来自 RTA 投放 */
    public static boolean fromRTA = false;
    /** 为 true 时启动页等待投放流程，不自己打开书架 */
    public static boolean startToufang = false;
    /** 书架页是否已打开 */
    public static boolean isBookShelfOpened = false;
    /** 注册帐号完成后需要再打开一次投放书籍 */
    public static boolean needSchemeOpenBookAgain = false;
    /** 热启动拉起投放的时间，冷启动为 0 */
    public static long hotLaunchTime = 0;
    /** 投放链接带的文本实验分组 */
    public static String TXT_AB = "";

    /**
     * Stays null until init runs, so callers of getInstance depend on init having been called
     * first.
     */
    private static OpenTFBookHelper sInstance;

    public int mBookId;
    public int mChapId = 1;
    public String mBookName;
    public int mDuanjuId;

    public static OpenTFBookHelper getInstance() {
        return sInstance;
    }

    public static synchronized void init() {
        if (sInstance == null) {
            sInstance = new OpenTFBookHelper();
        }
    }

    /**
     * Blank or non-numeric text such as " " or "abc" yields 0, which the callers treat as nothing
     * to open.
     */
    private static int parseInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 解析投放链接，记下要打开的书或短剧 */
    public void startToufang(Uri uri) {
        if (uri == null || uri.isOpaque()) {
            return;
        }
        // hotLaunchTime stays 0 on a cold boot; only warm launches stamp it.
        if (!IreaderApplication.isAppCoolBoot) {
            hotLaunchTime = System.currentTimeMillis();
        }
        mBookId = parseInt(uri.getQueryParameter(KEY_BOOK_ID));
        int chapId = parseInt(uri.getQueryParameter(KEY_CHAP_ID));
        // A missing or non-positive chapid, for example chapid=0, falls back to chapter 1.
        mChapId = chapId > 0 ? chapId : 1;
        mBookName = uri.getQueryParameter(KEY_BOOK_NAME);
        mDuanjuId = parseInt(uri.getQueryParameter(KEY_DUANJU_ID));
        String txtAB = uri.getQueryParameter(KEY_TXT_AB);
        TXT_AB = txtAB == null ? "" : txtAB;
        if (mBookId > 0 && TextUtils.isEmpty(Account.getInstance().getUserName())) {
            // 还没有帐号时打不开在线书，等注册完成后由 RegisterRequest 再打开
            needSchemeOpenBookAgain = true;
        }
    }

    /** 书架页打开后尝试打开投放书籍 */
    public void tryOpenBook() {
        // Needs the shelf open, a pending id and no pending registration; otherwise the id is kept
        // for a later call.
        if (!isBookShelfOpened || mBookId <= 0 || needSchemeOpenBookAgain) {
            return;
        }
        openTFBookByBookId();
    }

    /** 打开投放书籍，打开后清掉 */
    public void openTFBookByBookId() {
        if (mBookId <= 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(Activity_BookBrowser_TXT.SOURCE_KEY, FROM_SOURCE);
        OpenBookHelper.setNeedOpenBookInfo(mBookId, OPEN_PRIORITY, null, FROM_SOURCE, bundle);
        // The id is cleared once the request is queued, so a second call returns early and the
        // book is queued only once.
        mBookId = 0;
        // While the shelf is not yet open, the request only stays queued in OpenBookHelper.
        if (isBookShelfOpened) {
            OpenBookHelper.openDesignatedBook();
        }
    }

    /** 打开投放短剧，打开后清掉 */
    public void starShortPlay() {
        if (mDuanjuId <= 0) {
            return;
        }
        // The id is copied and then cleared, so each link launches the player at most once.
        int duanjuId = mDuanjuId;
        mDuanjuId = 0;
        ShortPlayUtil.INSTANCE.openShortPlayer(String.valueOf(duanjuId), mChapId, PLAY_SOURCE_TOUFANG, 0L, false,
                mBookName == null ? "" : mBookName);
    }
}
