/*
 * Records which chapter ids of a book have been unlocked, keyed by book id in the database through
 * CommonDBAdapter, and hands them to the reader. addUnlockInfoToBundle reads the stored
 * comma-joined id string into a bundle along with the chapter counts. saveUnlockedChapIds appends
 * new ids to that string, first trimming its oldest part so the stored text stays bounded.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.CommonDBAdapter;
import com.torbedor.iReader.read.ui.bean.StringPair;
import com.torbedor.iReader.tools.LOG;

/**
 * 章节解锁功能
 */
public class ChapterUnlockManager {

    private static ChapterUnlockManager instance;

    public static ChapterUnlockManager getInstance() {
        if (instance == null) {
            synchronized (ChapterUnlockManager.class) {
                instance = new ChapterUnlockManager();
            }
        }
        return instance;
    }

    private ChapterUnlockManager() {

    }

    /**
     * Fills and returns the same bundle it was given; when the book has no record, the showed ids
     * key holds an empty string.
     */
    public Bundle addUnlockInfoToBundle(Bundle bundle, String bookId, int totalChapCount, int curChapId) {
        // 查询数据
        StringPair data = CommonDBAdapter.getInstance().queryChapUnlockData(bookId);
        LOG.I("GZGZ_UNLOCK", "询问下一页是否显示，目前data=" + data);
        String showedChapIds = "";
        if (data != null) {
            showedChapIds = data.second;
            LOG.I("GZGZ_UNLOCK", "目前chapids=" + showedChapIds);
        }
        bundle.putString("param_showed_chapids", showedChapIds);
        bundle.putInt("param_total_chap_count", totalChapCount);
        bundle.putInt("param_current_chapid", curChapId);
        return bundle;
    }

    public void saveUnlockedChapIds(String bookId, String chapIdListStr) {
        // 更新数据
        StringPair chapIdPairs = CommonDBAdapter.getInstance().queryChapUnlockData(bookId);
        if (chapIdPairs == null) {
            LOG.I("GZGZ_UNLOCK", "insert chapids=" + chapIdListStr);
            CommonDBAdapter.getInstance().insertChapUnlockData(bookId, chapIdListStr);
        } else {
            // Ids are appended as given, without any duplicate check; trimming runs before the
            // append, so the stored string can exceed 800 characters by the length of the new
            // list.
            String chapidStr = trimChapIds(chapIdPairs);
            chapidStr += "," + chapIdListStr;
            LOG.I("GZGZ_UNLOCK", "update chapids=" + chapidStr);
            CommonDBAdapter.getInstance().updateChapUnlockData(bookId, chapidStr);
        }
    }

    private String trimChapIds(StringPair chapIdPairs) {
        String chaids = chapIdPairs.second;
        if (TextUtils.isEmpty(chaids) || chaids.length() <= 800) {
            return chaids;
        }
        // 超过800个字符时移除前400个字符
        chaids = chaids.substring(300 + 100);
        return chaids;
    }

}
