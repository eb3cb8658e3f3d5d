/*
 * Orders albums for SortAlbumsRunnable and reads the mode from the runnable that owns it, so each
 * comparator follows the mode that its sort was started with.
 */
package com.dj.cihuai.cloud2;

import com.torbedor.iReader.cloud3.vo.BaseBook;

import java.util.Comparator;

class AlbumPinyinComparator implements Comparator<BaseBook> {
    final SortAlbumsRunnable sortRunnable;

    AlbumPinyinComparator(SortAlbumsRunnable sortRunnable) {
        this.sortRunnable = sortRunnable;
    }

    @Override
    public int compare(BaseBook lhs, BaseBook rhs) {
        // mode 0 sorts newest first, every other mode by pinyin
        if (sortRunnable.mode != 0) {
            // Pinyin order is plain String.compareTo, so strings are ordered by UTF-16 code unit
            // and not by a locale collator.
            String ora = lhs.getPinYin();
            String orb = rhs.getPinYin();
            return ora.compareTo(orb);
        } else {
            // A three-way compare is used instead of subtracting, which keeps long times out of an
            // int result; for example, times 200 and 100 give -1, so 200 sorts first.
            return lhs.getTime() > rhs.getTime() ? -1 : (lhs.getTime() < rhs.getTime() ? 1 : 0);
        }
    }
}
