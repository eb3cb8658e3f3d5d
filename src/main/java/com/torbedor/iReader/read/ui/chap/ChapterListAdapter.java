/*
 * Binds a chapter table-of-contents list. Each row shows the chapter name, indented by nesting
 * level and colored by the chapter's state, plus a pay-lock icon. getView recycles rows through
 * ViewHolder, and ViewHolder.bind picks the title color and then calls refreshLock, which asks
 * shouldShowLock and applyLockIcon. The colors, the current chapter, the theme key and the unlock
 * response are adapter state set by the setters and read at bind time. A change therefore shows
 * only on rows bound afterwards.
 */
package com.torbedor.iReader.read.ui.chap;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.View.box.DotImageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Book.DownloadableBook;
import com.torbedor.iReader.read.Book.LocalBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chap.SerializedEpubChapterListXML;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class ChapterListAdapter extends ChapterBaseAdapter {
    /**
     * Unlock response for the book's chapters. While it is null, shouldShowLock hides every lock.
     */
    private SerializedEpubChapterListXML.ChapterUnlockResponse unlockState;

    private int missingTextColor;
    private int dividerColor;
    /**
     * Highlight color for the current chapter until setColors replaces it.
     */
    private int currentTextColor = Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_accent));
    private ChapterItem currentChapter;
    /**
     * Per-level indent: 15dp converted to pixels for the device density.
     */
    private int indentPx = Util.dipToPixel(APP.getAppContext(), 15);
    /**
     * Only the value "night" changes anything: it selects the dark lock icon; any other value,
     * null included, gets the day icon.
     */
    private String themeKey;
    private AbstractBook book;

    public ChapterListAdapter(List data, ChapterItem currentChapter, int textColor, AbstractBook book) {
        super(data, textColor);
        this.currentChapter = currentChapter;
        this.book = book;
    }

    /**
     * This only stores the response; rows reflect it the next time they are bound.
     */
    public void setUnlockState(SerializedEpubChapterListXML.ChapterUnlockResponse response) {

        LOG.D("AdapterChaps", "接收到解锁状态数据: " + (response != null ? response.toString() : "null"));
        this.unlockState = response;

        LOG.D("AdapterChaps", "调用notifyDataSetChanged刷新列表");
    }

    public void setCurrentChapter(ChapterItem chapterItem) {
        this.currentChapter = chapterItem;
    }

    public void setThemeId(String newThemeId) {
        LOG.D("AdapterChaps", "设置主题标识: " + newThemeId);
        this.themeKey = newThemeId;
    }

    /**
     * text becomes viewType, the fallback title color. missing also colors downloaded chapters in
     * bind.
     */
    public void setColors(int text, int missing, int current, int dividerColor) {
        this.viewType = text;
        this.missingTextColor = missing;
        this.currentTextColor = current;
        this.dividerColor = dividerColor;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View linearLayout, ViewGroup viewGroup) {

        ViewHolder holder;
        if (null == linearLayout) {
            linearLayout = inflater.inflate(R.layout.pop_read_chap_item_layout, null);
            TextView content = (TextView) linearLayout.findViewById(R.id.item_content_id);
            holder = new ViewHolder();
            holder.title = content;
            ImageView div = (ImageView) linearLayout.findViewById(R.id.item_div);
            holder.divider = div;
            ImageView lock = (ImageView) linearLayout.findViewById(R.id.item_asset);
            holder.lockIcon = lock;
        } else {
            holder = (ViewHolder) linearLayout.getTag();
        }

        ChapterItem chapter = (ChapterItem) getItem(i);
        holder.chapterItem = chapter;
        // A null item leaves the recycled row showing its previous title, colors and lock.
        if (null != chapter) {
            String name = chapter.mName;
            if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                name = core.convertStrFanJian(name, 1);
            }
            holder.title.setText(name);
            // Level 1 rows get no indent, while level 3 gets 2 * indentPx, for example 60px when
            // 15dp is 30px. A level below 1 would give a negative left padding.
            linearLayout.setPadding((holder.chapterItem.mLevel - 1) * indentPx, 0, 0, 0);
            // This runs after holder.chapterItem is set, because bind reads it for both colors and
            // lock state.
            holder.bind();
        }

        linearLayout.setTag(holder);
        return linearLayout;
    }

    /**
     * Holds a row's views plus the chapter last bound to it. It reads the adapter's colors,
     * current chapter, book, theme key and unlock state directly.
     */
    class ViewHolder {
        TextView title;
        DotImageView dot;
        ImageView divider;
        ImageView lockIcon;
        ChapterItem chapterItem;

        // 处理付费锁显示
        private void refreshLock() {
            LOG.D("AdapterChaps", "处理付费锁显示 - 章节ID: " + (chapterItem != null ? chapterItem.getId() : "null") +
                    ", 章节名: " + (chapterItem != null ? chapterItem.mName : "null") +
                    ", 锁图标: " + (lockIcon != null ? "存在" : "null"));

            // With no lock view or no chapter, the icon's visibility is left as it was.
            if (lockIcon != null && chapterItem != null) {
                boolean shouldShowLock = shouldShowLock(chapterItem);
                LOG.D("AdapterChaps", "章节" + chapterItem.getId() + "(" + chapterItem.mName + ") 是否显示锁: " + shouldShowLock);

                if (shouldShowLock) {
                    lockIcon.setVisibility(View.VISIBLE);
                    // 根据主题显示不同的锁图标
                    applyLockIcon();
                    LOG.D("AdapterChaps", "显示付费锁");
                } else {
                    lockIcon.setVisibility(View.GONE);
                    LOG.D("AdapterChaps", "隐藏付费锁");
                }
            } else {
                LOG.D("AdapterChaps", "锁图标或章节为空，跳过处理");
            }
        }

        /**
         * 根据主题应用不同的锁图标
         */
        private void applyLockIcon() {
            if (lockIcon == null) return;

            if ("night".equals(themeKey)) {
                lockIcon.setImageResource(R.drawable.icon_pay_lock_dark);
                LOG.D("AdapterChaps", "设置夜间模式锁图标: icon_pay_lock_dark");
            } else {
                lockIcon.setImageResource(R.drawable.icon_pay_lock);
                LOG.D("AdapterChaps", "设置日间模式锁图标: icon_pay_lock");
            }
        }

        /**
         * 判断章节是否需要显示付费锁
         */
        private boolean shouldShowLock(ChapterItem chapter) {
            LOG.D("AdapterChaps", "判断章节锁显示 - 章节ID: " + (chapter != null ? chapter.getId() : "null") +
                    ", 解锁数据: " + (unlockState != null ? "存在" : "null"));

            // A null book hides the lock even when unlock data exists.
            if (chapter == null || book == null) {
                LOG.D("AdapterChaps", "章节或书籍为空，不显示锁");
                return false;
            }

            // 新接口:使用SerializedEpubChapterListXML的数据
            if (unlockState != null) {
                LOG.D("AdapterChaps", "使用新接口数据判断，响应: " + unlockState.toString());

                // 检查接口调用是否成功
                if (!unlockState.isSuccess()) {
                    // Any failed response hides the lock, whether the book was not found or not;
                    // the two branches differ only in their log text.
                    LOG.D("AdapterChaps", "接口调用失败，code: " + unlockState.code);

                    // 如果是书籍ID不存在，不显示锁
                    if (unlockState.isBookNotFound()) {
                        LOG.D("AdapterChaps", "书籍ID不存在，不显示锁");
                        return false;
                    } else {
                        LOG.D("AdapterChaps", "其他错误，不显示锁");
                        return false;
                    }
                }

                // 接口调用成功，根据解锁状态决定是否显示锁
                boolean isChapterUnlocked = unlockState.isChapterUnlocked(chapter.getId());
                LOG.D("AdapterChaps", "章节" + chapter.getId() + "是否已解锁: " + isChapterUnlocked);
                boolean shouldShowLock = !isChapterUnlocked; // 已解锁不显示锁，未解锁显示锁
                LOG.D("AdapterChaps", "章节" + chapter.getId() + "最终是否显示锁: " + shouldShowLock);
                return shouldShowLock;
            }

            // 如果没有接口数据，默认不显示锁
            LOG.D("AdapterChaps", "没有新接口数据，默认不显示锁");
            return false;
        }

        /**
         * The color rules are checked in order and the first match wins: missing, then current
         * (matched by id), then a downloaded chapter of a LocalBook or DownloadableBook (both
         * shown in missingTextColor), then a nonzero viewType. When none match and viewType is 0,
         * the title keeps its previous color. The divider color is reapplied on every bind.
         */
        public void bind() {
            divider.setBackgroundColor(dividerColor);

            if (chapterItem.mMissing) {
                title.setTextColor(missingTextColor);
            } else if (currentChapter != null && currentChapter.getId() == chapterItem.getId()) {
                title.setTextColor(currentTextColor);
            } else if (book instanceof LocalBook
                    && LocalBook.containsChapter(book.getBookItem().mFile, chapterItem.getId())) {
                //本地书籍的已下载章节列表判断逻辑
                title.setTextColor(missingTextColor);
            } else if (book instanceof DownloadableBook
                    && ((DownloadableBook) book).isChapterDownloaded(chapterItem.getId())) {
                //网络书籍的已下载章节列表判断逻辑
                title.setTextColor(missingTextColor);
            } else if (viewType != 0) {
                title.setTextColor(viewType);
            }

            //处理付费锁
            refreshLock();
        }
    }
}
