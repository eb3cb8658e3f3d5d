package com.dj.cihuai.parser;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotSourceSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the editor's saved content back into display text. The saved form (see {@link SpanParser})
 * keeps emoji as {@code <emot>name_pack_id_w_h</emot>}, images as {@code <img .../>} and books as
 * {@code <book .../>}, with &lt; &gt; &amp; escaped. Emoji become emoji spans; images and books
 * show as "[图片]" / "[书籍]", or nothing for bullet comments (mode 3), which only carry emoji.
 */
public class ContentParser {

    /** Mode of bullet comments: only emoji are kept. */
    public static final int MODE_DANMU = 3;

    private static final Pattern TOKEN = Pattern.compile("<emot>(.*?)</emot>|<img\\b[^>]*/>|<book\\b[^>]*/>");

    public static Spanned parseHtml(String source, int mode, int ops) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (source == null) {
            return out;
        }
        Matcher m = TOKEN.matcher(source);
        int last = 0;
        while (m.find()) {
            out.append(unescape(source.substring(last, m.start())));
            String token = m.group();
            if (m.group(1) != null) {
                String emot = unescape(m.group(1));
                int start = out.length();
                out.append(emot);
                out.setSpan(new EmotSourceSpan(emot), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (mode != MODE_DANMU) {
                out.append(token.startsWith("<img") ? "[图片]" : "[书籍]");
            }
            last = m.end();
        }
        out.append(unescape(source.substring(last)));
        return out;
    }

    public static Spanned parseResult(ParserResultInfo result, int mode, int ops) {
        return parseHtml(result == null ? null : result.content, mode, ops);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
