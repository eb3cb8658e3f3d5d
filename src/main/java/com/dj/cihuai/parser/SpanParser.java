/*
 * Walks a Spanned from start to end, one span transition at a time, and builds the saved markup
 * string in a ParserResultInfo. Runs of text with no block span starting in them are escaped and
 * copied. Where an emoji, image or book span begins, its markup is written and the walk jumps to
 * the span's end. Null text gives empty content.
 */
package com.dj.cihuai.parser;

import android.text.Spanned;
import android.text.TextUtils;

import com.dj.cihuai.imagespan.BookSpan;
import com.dj.cihuai.imagespan.ImageSpan;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotSourceSpan;

/**
 * Writes the editor's text in its saved form: plain text escaped, emoji as
 * {@code <emot>name_pack_id_w_h</emot>}, images as {@code <img src="" width="" height=""/>} and
 * books as {@code <book id=""/>}. {@link ContentParser} reads it back.
 */
public class SpanParser {

    public static ParserResultInfo parse(Spanned text) {
        ParserResultInfo info = new ParserResultInfo();
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            int i = 0;
            int len = text.length();
            while (i < len) {
                // next is the nearest position after i where any span starts or ends, so the range
                // from i to next has a fixed set of spans.
                int next = text.nextSpanTransition(i, len, Object.class);
                Object[] spans = text.getSpans(i, next, Object.class);
                Object block = null;
                for (Object span : spans) {
                    if ((span instanceof EmotSourceSpan || span instanceof ImageSpan || span instanceof BookSpan)
                            && text.getSpanStart(span) == i) {
                        block = span;
                        break;
                    }
                }
                if (block == null) {
                    sb.append(ContentParser.escape(text.subSequence(i, next).toString()));
                    i = next;
                    continue;
                }
                int end = text.getSpanEnd(block);
                if (block instanceof EmotSourceSpan) {
                    sb.append("<emot>").append(ContentParser.escape(text.subSequence(i, end).toString())).append("</emot>");
                } else if (block instanceof ImageSpan) {
                    ImgInsertInfo img = ((ImageSpan) block).getImageInfo();
                    // An image that fails isValid, or a book with no info, is dropped along with
                    // its placeholder text.
                    if (img != null && img.isValid()) {
                        String url = !TextUtils.isEmpty(img.imgurl) ? img.imgurl : img.showImgurl;
                        sb.append("<img src=\"").append(ContentParser.escape(String.valueOf(url)))
                                .append("\" width=\"").append(img.width)
                                .append("\" height=\"").append(img.height).append("\"/>");
                    }
                } else {
                    BookSpan book = (BookSpan) block;
                    if (book.getBookInfo() != null) {
                        sb.append("<book id=\"").append(ContentParser.escape(String.valueOf(book.getBookInfo().bookId))).append("\"/>");
                    }
                }
                // Jumps past the whole span; the max keeps the walk moving when a span is empty,
                // that is, when its end equals i.
                i = Math.max(end, i + 1);
            }
        }
        info.content = sb.toString();
        return info;
    }
}
