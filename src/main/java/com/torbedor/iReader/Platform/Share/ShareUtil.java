/*
 * Static helpers for sharing. They expose the type and position strings, default texts and
 * reporting names. They also create the cached default cover image, request book share info over
 * HTTP, and turn a rendered share card plus its Bundle into a MessageReqNote whose image is a PNG
 * in the cache directory.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * 分享用到的常量与小工具
 */
public class ShareUtil {

    private static final String TYPE_BOOK = "book";
    private static final String TYPE_IMAGE = "image";
    private static final String TYPE_NOTE = "note";
    private static final String POS_CLOUDNOTE = "cloudnote";

    public static String getTypeBook() {
        return TYPE_BOOK;
    }

    public static String getTypeImage() {
        return TYPE_IMAGE;
    }

    public static String getTypeNote() {
        return TYPE_NOTE;
    }

    public static String getPosCloudnote() {
        return POS_CLOUDNOTE;
    }

    /**
     * 书籍分享的默认文案，%s 为书名
     */
    public static String getDefault() {
        // The %s is filled with the book name by the caller, e.g. "三体" gives 我正在读《三体》，推荐给你.
        return "我正在读《%s》，推荐给你";
    }

    /**
     * 网页分享未指定分享人时用应用名
     */
    public static String defaultWebSpeaker() {
        return APP.getString(R.string.app_name);
    }

    /**
     * 默认封面图：第一次用到时由默认封面资源生成
     */
    public static String getDefaultCoverPath() {
        // A fixed name, so the cover is generated once and later calls only return the cached
        // path.
        String path = PATH.getCacheDir() + "share_default_cover.png";
        if (!FILE.isExist(path)) {
            Bitmap bitmap = BitmapFactory.decodeResource(APP.getResources(), R.drawable.cover_default_new);
            // If decoding fails, no file is written but the path is still returned, so callers may
            // receive a path to a file that does not exist.
            if (bitmap != null) {
                BM.compress(bitmap, path);
            }
        }
        return path;
    }

    /**
     * 上报用的渠道名
     */
    public static String getShareType(ShareEnum shareEnum) {
        // A null channel, like NONE through the default branch, maps to an empty name.
        if (shareEnum == null) {
            return "";
        }
        switch (shareEnum) {
            case WEIXIN:
                return "weixin";
            case WEIXIN_FRIEND:
                return "weixin_friend";
            case QQ:
                return "qq";
            case QQ_ZONE:
                return "qq_zone";
            case SAVE_IMAGE:
                return "save_image";
            case OTHER:
                return "other";
            case NOTE:
                return "note";
            default:
                return "";
        }
    }

    /**
     * 分享卡片来源：0 想法，1 书评，2 章评
     */
    public static String getShareType(int shareSource) {
        switch (shareSource) {
            case 1:
                return "comment_book";
            case 2:
                return "comment_chapter";
            // Every source other than 1 or 2, including 0 and unexpected values, is reported as
            // comment_idea.
            default:
                return "comment_idea";
        }
    }

    /**
     * 向服务端取书籍分享信息；返回 body 是交给 JavascriptAction 执行的分享命令
     *
     * @param param type=book&bid=..&cid=..&pos=..
     */
    public static void fetchShareBookInfo(String param, OnHttpEventListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        // The param string is joined to the base URL with '&', so its pairs become extra query
        // parameters; the response arrives through the listener.
        channel.getUrlString(URL.appendURLParam(URL.URL_SHARE_BASE + "&" + param));
    }

    /**
     * 把分享卡片画成图片，生成笔记分享请求
     */
    public static MessageReqNote getReqFromBundle(View page, Bundle bundle) {
        // The millisecond timestamp gives each call its own file, so earlier card images are not
        // overwritten.
        String path = PATH.getCacheDir() + "share_card_" + System.currentTimeMillis() + ".png";
        BM.compress(BM.getPicture(page), path);
        // Constructor order: title, digest, idea, position, type, image path.
        MessageReqNote req = new MessageReqNote(bundle.getString(UIShareCard.KEY_TITLE), bundle.getString(UIShareCard.KEY_DIGEST),
                bundle.getString(UIShareCard.KEY_IDEA), getPosCloudnote(), getTypeNote(), path);
        req.mBookName = bundle.getString(UIShareCard.KEY_BOOK_NAME);
        req.mBookId = bundle.getString(UIShareCard.KEY_BOOK_ID);
        // Bundle.getInt returns 0 when the key is absent.
        req.mNoteType = bundle.getInt(UIShareCard.KEY_IDEA_TYPE);
        // The card already contains the text, so the later edit step is hidden.
        req.isHideEdit = true;
        return req;
    }
}
