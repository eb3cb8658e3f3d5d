/*
 * Holds audio entry fields that fastjson binds from the given JSON keys, and answers playback
 * questions about its bookId by querying the PlayerController2 singleton.
 */
package com.torbedor.iReader.voice.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.voice.media.PlayerController2;

public class BookBrowserAudioBean {

    @JSONField(name = "audioType")
    public int audioType;
    @JSONField(name = "bookId")
    public String bookId;
    @JSONField(name = "bookName")
    public String bookName;
    @JSONField(name = "picUrl")
    public String picUrl;
    @JSONField(name = "autoPlay")
    public int autoPlay;
    @JSONField(name = "player")
    public String player;
    @JSONField(name = "pv")
    public String pv;

    /**
     * Only the value 1 allows autoplay; 0 or any other value does not.
     */
    public boolean canAutoPlay() {
        return autoPlay == 1;
    }

    public boolean hasPlayed(){
        // bookId must parse as a decimal int, or Integer.valueOf throws NumberFormatException; a
        // stored chapter counts as played when its chapter id or saved position is above zero.
        ChapterBean bean = PlayerController2.getInstance().getChapterForBook(Integer.valueOf(bookId));
        boolean hasPlayed = bean != null && (bean.getChapterId() > 0 || bean.mPosition > 0);
        return hasPlayed;
    }

    public boolean isPlaying(){
        // A null or empty bookId returns false before the player is touched.
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        PlayerController2 player = PlayerController2.getInstance();
        // 3: playing
        if (player.getPlayState() == 3 && player.mPlayer != null) {
            ChapterBean chapter = player.mCurrentChapter;
            // The int book id is compared as text, so a bookId of "007" never matches book 7.
            return chapter != null && String.valueOf(chapter.mBookId).equals(bookId);
        }
        return false;
    }

}
