/*
 * Binds log entries to rows whose single TextView shows the message with colored highlight spans.
 * Spans cover an optional bracketed tag after "{*}", three fixed ad-event keyword groups and an
 * optional user keyword. getViewHolder looks up the TextView once per row, and onBindViewHolder
 * forwards to bindLogItem. bindLogItem rebuilds the holder's reusable span builder each time
 * before handing it to the view. The highlightKeyword field is shared by every row and is read
 * only during binding; each bound row also hides the keyboard on touch and copies the raw message
 * on long press.
 */
package com.elravo.sdk.dg.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dj.cihuai.toast.ChapListCallback;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.dg.adapter.base.SupperBaseAdapter;
import com.elravo.sdk.dg.adapter.base.SupperListHolder;
import com.elravo.sdk.dg.bean.LogEntry;
import com.elravo.sdk.dg.util.KeyboardUtil;
import com.elravo.sdk.util.ResourceUtil;

public class LogAdapter extends SupperBaseAdapter {

    /**
     * Matching uses case-sensitive indexOf on the message, so only these exact spellings, such as
     * "ad_send" or "ad send", are colored.
     */
    private static final String sendKeywords[] = {"ad send", "ad_send", "ad receive", "ad_receive"};
    private static final String showKeywords[] = {"ad show", "ad_shown_adn", "ad click", "ad_click", "ad_loaded"};
    private static final String errorKeywords[] = {"ad error", "ad_error", "ad_failed"};

    /**
     * Extra search term set from outside; when it is null or empty, the purple pass is skipped.
     */
    private String highlightKeyword;

    protected static class LogHolder extends SupperListHolder {
        /**
         * Reused across binds; bindLogItem clears it first, so spans from a recycled row never
         * carry over into the next message.
         */
        public SpannableStringBuilder logContent;
        public TextView logView;

        public LogHolder(View itemView) {
            super(itemView);
            logContent = new SpannableStringBuilder();
        }
    }

    /**
     * Any item that is not a LogEntry is ignored, and the row keeps whatever text it showed
     * before.
     */
    protected void bindLogItem(int position, Object object, LogHolder holder) {
        if (!(object instanceof LogEntry)) {
            return;
        }
        LogEntry entry = (LogEntry) object;
        final String logText = entry.getMessage();
        // clear() drops both the old text and its spans before the new message is appended.
        holder.logContent.clear();
        holder.logContent.append(logText);

        //高亮标题
        highlightBracketTag(logText, holder.logContent);
        //高亮关键字
        highlightKeywords(logText, holder.logContent, sendKeywords, Color.parseColor("#008B8B"));
        highlightKeywords(logText, holder.logContent, showKeywords, Color.parseColor("#FFA500"));
        highlightKeywords(logText, holder.logContent, errorKeywords, Color.parseColor("#B22222"));
        // The user keyword pass runs last, after the three fixed keyword groups have been applied.
        if (StringUtil.isNotEmpty(highlightKeyword)) {
            highlightKeywords(logText, holder.logContent, new String[]{highlightKeyword}, Color.parseColor("#9400D3"));
        }

        // All spans are set on the builder before setText, so the view receives the fully styled
        // text.
        holder.logView.setText(holder.logContent);

        //设置错误颜色
        if (entry.getLevel() == "E") {
            // Red or white is only the base text color; highlighted ranges keep their own white
            // foreground spans.
            holder.logView.setTextColor(Color.RED);
        } else {
            holder.logView.setTextColor(Color.WHITE);
        }

        //按下时关闭输入法
        holder.logView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN hides the keyboard; returning false leaves the event to the
                // view, so scrolling and long press still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtil.hideKeyboard(v.getContext(), v.getWindowToken());
                }
                return false;
            }
        });
        //监听长按复制
        holder.logView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager mClipboardManager = (ClipboardManager) view.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies logText, the plain message, so the clipboard receives no span styling.
                ClipData mClipData = ClipData.newPlainText("log_info", logText);
                mClipboardManager.setPrimaryClip(mClipData);
                ChapListCallback.show(Toast.makeText(view.getContext(), "复制成功", Toast.LENGTH_SHORT));
                return false;
            }
        });
    }

    /**
     * Takes effect only for rows bound afterward; nothing here refreshes rows already on screen.
     */
    public void setHighlightKeyword(String keyword) {
        this.highlightKeyword = keyword;
    }

    @Override
    protected View getContentView(Context context, Object obj) {
        // Supplies no prebuilt view; this adapter gives its layout by name through
        // getContentViewId.
        return null;
    }

    @Override
    protected int getContentViewId(Context context, Object obj) {
        return ResourceUtil.getLayoutId("noah_adapter_log");
    }

    @Override
    protected SupperListHolder getViewHolder(View itemView) {
        LogAdapter.LogHolder holder = new LogAdapter.LogHolder(itemView);
        // The TextView is resolved by resource name once per holder, so binding itself does no
        // view lookups.
        holder.logView = (TextView) itemView.findViewById(ResourceUtil.getViewId(
                itemView.getContext(), "noah_etLogContent"));
        // Lets long messages scroll inside the TextView.
        holder.logView.setMovementMethod(ScrollingMovementMethod.getInstance());
        return holder;
    }

    @Override
    protected void onBindViewHolder(int position, Object object, SupperListHolder holder) {
        // The cast relies on the holder coming from getViewHolder, which always builds a
        // LogHolder.
        bindLogItem(position, object, (LogAdapter.LogHolder) holder);
    }

    /**
     * 标记[]
     */
    private void highlightBracketTag(String logText, SpannableStringBuilder logContent) {
        // Example: for "{*} [Init] ok" the marker is at 0, and adding 4 skips the three marker
        // characters and one more, landing on '[' at 4. The "]" is at 9, so endIndex becomes 10
        // and "[Init]" gets the blue span.
        int bracketTagIndex = logText.indexOf("{*}");
        if (bracketTagIndex < 0) {
            return;
        }
        bracketTagIndex += 4;
        if (logText.charAt(bracketTagIndex) != '[') {
            return;
        }
        int endIndex = logText.indexOf("]", bracketTagIndex);
        // When no "]" follows, indexOf returns -1 and endIndex becomes 0, which fails the check
        // below, so nothing is highlighted.
        endIndex = endIndex + 1;
        if (null != logContent && endIndex > bracketTagIndex) {
            logContent.setSpan(new BackgroundColorSpan(Color.parseColor("#1E90FF")), bracketTagIndex, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            logContent.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), bracketTagIndex, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void highlightKeywords(String logText, SpannableStringBuilder logContent, String[] keywords, int color) {
        if (null == keywords || keywords.length == 0) {
            return;
        }
        for (String keyword : keywords) {
            // Only the first occurrence of each keyword is colored; for "x ad_error y ad_error"
            // just the range 2 to 10 gets spans.
            int startIndex = logText.indexOf(keyword);
            if (startIndex >= 0) {
                int endIndex = startIndex + keyword.length();
                if (null != logContent) {
                    // The group color becomes the background, and the text over it is forced to
                    // white.
                    logContent.setSpan(new BackgroundColorSpan(color), startIndex, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                    logContent.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), startIndex, endIndex, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
