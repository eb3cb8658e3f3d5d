package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

/**
 * 被屏蔽（风险）的书：id 列表以逗号分隔存在 SP 中，这些书不打开也不展示。
 */
public final class RiskBookUtil {

    public static final String KEY_RISK_BOOK_IDS = "risk_book_ids";

    private RiskBookUtil() {
    }

    public static boolean isRiskBookIdWithToast(String bookId, boolean showToast) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        String ids = SPHelper.getInstance().getString(KEY_RISK_BOOK_IDS, "");
        if (TextUtils.isEmpty(ids)) {
            return false;
        }
        for (String id : ids.split(",")) {
            if (bookId.equals(id.trim())) {
                if (showToast) {
                    APP.showToast(R.string.risk_book_tip);
                }
                return true;
            }
        }
        return false;
    }
}
