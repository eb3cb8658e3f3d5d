/*
 * An EditText for composing rich posts. It supports bold and red text, image and book cards drawn
 * by EditorSpan subclasses, and emoticons, and it converts the content to a parsed form for saving
 * or sending. Every edit passes through an internal TextWatcher, which first lets image spans
 * release themselves and then restyles newly typed text from the pending style flags. It also
 * drops line breaks when enter is disabled and keeps typed text from running into a card.
 * Selection changes recompute the style flags from the spans under the cursor and report them,
 * with the image and book count limits, to an optional UI listener. Touches go to the topmost
 * EditorSpan under the finger, and copy, cut and paste are handled here so that cards are dropped
 * and emoticons converted. Drafts round-trip through DraftCache under cacheKey, which
 * setTextFromCache must set before saveCache or deleteCache do anything.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.imagespan.BookSpan;
import com.dj.cihuai.imagespan.EditorSpan;
import com.dj.cihuai.imagespan.ImageSpan;
import com.dj.cihuai.parser.SpanParser;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotSourceSpan;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotTextSpan;

@SuppressLint("AppCompatCustomView")
public class ZyEditText extends EditText {


    /**
     * Created lazily by getSpanListener and handed to every inserted or restored EditorSpan, so
     * span deletes and updates all come back to this one view.
     */
    private EditorSpan.EditorSpanListener spanListener;
    /**
     * Bits inside styleFlags; they are distinct powers of two, so bold and red can be armed at the
     * same time.
     */
    private static final int STYLE_BOLD = 1;
    private static final int STYLE_COLOR_RED = 2;
    /**
     * Checked with >= in updateBookLimitState, so the UI is told the limit is reached as soon as
     * the third book is present.
     */
    public static final int MAX_INSERT_BOOK = 3;
    public static final int MAX_INSERT_IMG = 9;
    /**
     * One-character text that each image or book span covers; the span's own drawing replaces it,
     * and its length fixes the span end at start plus 1.
     */
    private static final String PLACEHOLDER_TEXT = "a";
    private static final int SHADOW_RADIUS = Util.dipToPixel2(2);
    /**
     * Read once at class load from the application context; onTouchEvent compares squared
     * distances against its square, so no square root is needed.
     */
    private static final int TOUCH_SLOP = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop();

    /**
     * Set by setTextFromCache; saveCache and deleteCache do nothing while it is null or empty, and
     * deleteCache clears it again.
     */
    private String cacheKey;
    /**
     * Pending style for the cursor: set by the style toggles when the selection is collapsed,
     * recomputed by refreshStyleFlags on every selection change while a UI listener exists, and
     * read by adjustSpansOnChange to style newly inserted text.
     */
    private int styleFlags;
    /**
     * Once set by disableKeyEventEnter nothing here clears it; while true the editor action
     * swallows enter, a single typed newline is deleted, and paste strips every "\n".
     */
    private boolean enterDisabled;
    /**
     * False only between findFocus returning this view and the run of the runnable it posts;
     * getGlobalVisibleRect reports nothing while it is false.
     */
    private boolean globalRectEnabled = true;

    private KeyEventListener keyListener;
    private EditorTextListener textListener;
    private EditorUiListener uiListener;
    private EditorLongClickListener longClickListener;

    /**
     * Hook called with false after an explicit style toggle and with true after refreshStyleFlags;
     * the body here is empty, so subclasses decide what these calls do.
     */
    public void updateCursor(boolean res) {
    }

    /**
     * Every constructor ends in initListeners, so each inflation path installs the same watcher
     * and listeners.
     */
    public ZyEditText(Context context) {
        super(context);
        initListeners();
    }

    public ZyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public ZyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZyEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initListeners();
    }

    /**
     * Installs the internal watcher once per instance; adding it again would run the span fixes
     * twice for each edit.
     */
    private void initListeners() {
        enterDisabled = false;
        addTextChangedListener(internalWatcher);
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // swallow enter key when line breaks are disabled
                return enterDisabled && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        // Returning touchMoved consumes the long click after a drag past the slop, so default
        // selection handling is skipped then; without a drag the listener is told and false still
        // lets the framework handle the long press.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!touchMoved && longClickListener != null) {
                    longClickListener.onLongClick(view);
                }
                return touchMoved;
            }
        });
    }

    /**
     * One-way switch; there is no matching enable call.
     */
    public void disableKeyEventEnter() {
        enterDisabled = true;
    }

    public void setZyTextWatcher(EditorTextListener listener) {
        textListener = listener;
    }

    public void setZyUIUpdateListener(EditorUiListener listener) {
        uiListener = listener;
    }

    public void setZyKeyEventListener(KeyEventListener listener) {
        keyListener = listener;
    }

    public void setZyOnLongClickListener(EditorLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * The listener only observes each key event before the IME sees it; dispatch always continues
     * to the superclass whatever the listener does.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (keyListener != null) {
            keyListener.onKeyEvent(event);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Takes the last item of the primary clip and returns null when there is no clip or it has no
     * items; getText itself yields null for non-text items.
     */
    private CharSequence getClipboardText() {
        ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = manager.getPrimaryClip();
        if (data != null && data.getItemCount() > 0) {
            return data.getItemAt(data.getItemCount() - 1).getText();
        }
        return null;
    }


    /**
     * Runs this view's own handling before forwarding to textListener, so the external listener
     * sees each change after the internal fixes are applied; edits made inside the handlers
     * re-enter this watcher.
     */
    private TextWatcher internalWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (textListener != null) {
                textListener.afterTextChanged(editable);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            ZyEditText.this.handleBeforeTextChanged(s, start, count, after);
            if (textListener != null) {
                textListener.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ZyEditText.this.handleTextChanged(s, start, before, count);
            if (textListener != null) {
                textListener.onTextChanged(s, start, before, count);
            }
        }
    };

    /**
     * Replaces the selection with the clipboard's plain text, dropping any spans, and replaces the
     * whole content when the view is unfocused. The cursor is first moved to the range end so that
     * replace leaves it after the pasted text. Example: "abcd" with selection 1..3 and clipboard
     * "xy" gives "axyd" with the cursor at 3.
     */
    private void pasteClipboardText() {
        int selectionStart;
        int selectionEnd;
        int start;
        int end;
        start = 0;
        end = length();

        if (isFocused()) {
            selectionStart = getSelectionStart();
            selectionEnd = getSelectionEnd();
            start = Math.max(0, Math.min(selectionStart, selectionEnd));
            end = Math.max(0, Math.max(selectionStart, selectionEnd));
        }
        setSelection(end);

        CharSequence clipboardText = getClipboardText();
        if (clipboardText != null) {
            String insertText = clipboardText.toString();
            if (enterDisabled) {
                insertText = insertText.replaceAll("\n", "");
            }
            getEditableText().replace(start, end, insertText);
        }

    }

    /**
     * Writes a plain-text clip with a null label, which becomes the primary clip for every app.
     */
    private void copyToClipboard(CharSequence text) {
        ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText(null, text);
        clip.setPrimaryClip(data);
    }


    /**
     * Paste is always handled here, even when the clipboard is empty; copy and cut fall back to
     * the framework's handling only if copyOrCutSelection throws, and every other id goes straight
     * to the superclass.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste:
                pasteClipboardText();
                return true;
            case android.R.id.copy:
                try {
                    copyOrCutSelection(true);
                    return true;
                } catch (Exception e) {
                    // fall back to the default handling
                }
                break;
            case android.R.id.cut:
                try {
                    copyOrCutSelection(false);
                    return true;
                } catch (Exception e) {
                    // fall back to the default handling
                }
                break;
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * True when the span under the down point accepted it; only then is the up point offered as a
     * click.
     */
    private boolean spanTouched;
    /**
     * Set once the finger travels beyond the touch slop from the down point; cleared on each new
     * down.
     */
    private boolean touchMoved;
    private int[] touchDownXY = new int[2];

    /**
     * Down at (100,100) with a slop of 8: a move to (105,105) gives 50, not above 64, so it is
     * still a tap; a move to (110,100) gives 100, which marks it as moved. An up after a move is
     * consumed, so it never becomes a span click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownXY[0] = touchX;
                touchDownXY[1] = touchY;
                touchMoved = false;
                spanTouched = dispatchSpanTouch(touchX, touchY, false);
                // Consuming the down keeps the framework from seeing it, so the cursor does not
                // move when a card is pressed.
                if (spanTouched) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMoved) {
                    return true;
                }
                if (spanTouched) {
                    // The span under the up point is asked, which may differ from the one pressed;
                    // if it declines, the up reaches the framework.
                    if (dispatchSpanTouch(touchX, touchY, true)) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                int dx = touchX - touchDownXY[0];
                int dy = touchY - touchDownXY[1];
                int distance = dx * dx + dy * dy;
                if (distance > TOUCH_SLOP * TOUCH_SLOP) {
                    touchMoved = true;
                } else {
                    // Small jitter after a span press is swallowed so the framework does not start
                    // a selection drag.
                    if (spanTouched) {
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * On every event, including down, the parent is asked not to intercept while this editor can
     * scroll, so inner scrolling wins over an enclosing scroll container.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isScrollable()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves view coordinates into layout space by removing the total padding and adding the
     * scroll, then maps them to a character offset. The last EditorSpan that getSpans returns at
     * that offset gets the event, in layout coordinates, and its answer is the result.
     */
    private boolean dispatchSpanTouch(int touchX, int touchY, boolean isClick) {
        touchX -= getTotalPaddingLeft();
        touchY -= getTotalPaddingTop();
        touchX += getScrollX();
        touchY += getScrollY();
        int line = getLayout().getLineForVertical(touchY);
        int off = getLayout().getOffsetForHorizontal(line, touchX);
        EditorSpan[] spans = getEditableText().getSpans(off, off, EditorSpan.class);
        if (spans != null && spans.length > 0) {
            if (isClick) {
                return spans[spans.length - 1].onClick(touchX, touchY);
            } else {
                return spans[spans.length - 1].onTouchDown(touchX, touchY);
            }
        } else {
            return false;
        }
    }

    /**
     * max is the layout height minus the height available for content. Example: layout 1200, view
     * 500, paddings 20 and 20 give 460 visible and max 740, so at scrollY 0 the test 0 < 739
     * returns true. When the content is shorter, max is negative, and an unscrolled view returns
     * false.
     */
    private boolean isScrollable() {
        Layout layout = getLayout();
        if (layout == null) return false;
        int scrollY = getScrollY();
        int max = getLayout().getHeight() - (getHeight() - this.getCompoundPaddingTop() - this.getCompoundPaddingBottom());
        if (max == 0) {
            return false;
        } else {
            if (scrollY > 0 || scrollY < max - 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Feeds a synthetic DEL down and up pair through the key handlers, so the cursor deletes
     * exactly as if backspace were pressed and the watcher's span clean-up runs.
     */
    public void delEmot() {
        onKeyDown(KeyEvent.KEYCODE_DEL, deleteDownEvent);
        onKeyUp(KeyEvent.KEYCODE_DEL, deleteKeyUp);
    }

    /**
     * With a collapsed cursor it only arms the bold flag, and adjustSpansOnChange bolds the next
     * typed text. With a range it first trims existing bold spans and then adds one covering the
     * range. A backward selection is ignored.
     */
    public void setStyleBold() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start > end) {
            return;
        } else if (start == end) {
            styleFlags |= STYLE_BOLD;
            updateCursor(false);
        } else {
            clearStyleInRange(STYLE_BOLD, start, end);
            // Exclusive-inclusive lets text typed at the end of the range grow the span, which is
            // what isSelectionBold expects at a collapsed cursor.
            getEditableText().setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Removes bold inside the selection, keeping the parts of spans outside it, and disarms the
     * flag so new text is plain.
     */
    public void clearStyleBold() {
        clearStyleInSelection(STYLE_BOLD);
        styleFlags &= ~STYLE_BOLD;
        updateCursor(false);
    }

    /**
     * Reflects the last toggle or the last refresh on a selection change.
     */
    public boolean isCurCursorBold() {
        return (styleFlags & STYLE_BOLD) > 0;
    }

    /**
     * Same flow as setStyleBold, but with a red ForegroundColorSpan and the red flag.
     */
    public void setStyleColorRed() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start > end) {
            return;
        } else if (start == end) {
            styleFlags |= STYLE_COLOR_RED;
            updateCursor(false);
        } else {
            clearStyleInRange(STYLE_COLOR_RED, start, end);
            getEditableText().setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Removes every foreground colour span in the selection and re-adds red only to the parts
     * outside it, then disarms the red flag.
     */
    public void clearStyleColorRed() {
        clearStyleInSelection(STYLE_COLOR_RED);
        styleFlags &= ~STYLE_COLOR_RED;
        updateCursor(false);
    }

    public boolean isCurCursorRed() {
        return (styleFlags & STYLE_COLOR_RED) > 0;
    }

    /**
     * Runs only when more text is removed than inserted; each ImageSpan overlapping the removed
     * range is told to delete itself while its text still exists.
     */
    private void handleBeforeTextChanged(CharSequence text, int start, int count, int change) {
        if (count > change) {
            ImageSpan[] spans = getEditableText().getSpans(start, start + count, ImageSpan.class);
            if (spans != null && spans.length > 0) {
                for (ImageSpan span : spans) {
                    span.delete();
                }
            }
        }
    }

    /**
     * Order matters: styles are fixed first, then limits, newline removal, emoticon clean-up and
     * card spacing. Several steps edit the text again, which re-enters this method through the
     * watcher.
     */
    private void handleTextChanged(CharSequence text, int start, int before, int count) {
        adjustSpansOnChange(text, start, before, count);

        // A net removal may have dropped a card, so the limit state is re-sent and the UI can
        // re-enable its insert buttons.
        if (count < before) {
            updateBookLimitState();
            updateImageLimitState();
        }

        // A lone newline typed while enter is disabled is removed at once; keyboards that ignore
        // the editor action still cannot add a line.
        if (enterDisabled && count == 1 && before == 0 && text != null) {
            String str = text.toString();
            if ("\n".equals(str.subSequence(start, start + 1))) {
                getEditableText().delete(start, start + 1);
            }
        }

        // Handles a single-character backspace just behind a replacement span. Example: an
        // EmotSourceSpan whose source has length 6 now covers 5 characters after the delete; 5 < 6
        // marks it partly deleted, so the remaining 5 are removed and one backspace erases the
        // whole emoticon.
        if (before - count == 1) {
            ReplacementSpan span = findSpanEndingAt(start);
            if (span != null) {
                int end = getEditableText().getSpanEnd(span);
                if (start == end) {
                    int startOffset = getEditableText().getSpanStart(span);
                    if (isDeletionBlocked(span, startOffset, end)) {
                        getEditableText().delete(startOffset, end);
                    }
                }
            }
        }

        // When inserted text ends right where an EditorSpan starts, a newline is added after the
        // text and the cursor is placed before it. Example: "hi" with a card at 2; typing "x"
        // gives "hix\n" followed by the card, with the cursor at 3.
        if (count > 0) {
            int textLength = text.toString().length();
            // The nested edits above may have shortened the text, so the bounds are rechecked
            // before taking the substring.
            if (textLength >= start + count) {
                // The re-entrant call for the newline inserted below lands here, which stops it
                // from adding another newline.
                if (count == 1 && "\n".equals(text.toString().subSequence(start, start + count))) {
                    // a typed line break needs no extra one
                } else if (hasSpanStartAt(start + count)) {
                    getEditableText().insert(start + count, "\n");
                    setSelection(start + count);
                }
            }
        }
    }

    /**
     * True only when some EditorSpan begins exactly at off; an offset at or past the end always
     * gives false.
     */
    private boolean hasSpanStartAt(int off) {
        int len = getEditableText().length();
        if (off < len) {
            EditorSpan[] spans = getEditableText().getSpans(off, len, EditorSpan.class);
            for (EditorSpan span : spans) {
                if (getEditableText().getSpanStart(span) == off) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the spans from the last returned to the first and picks the first one whose end equals
     * position; returns null when none ends there.
     */
    private ReplacementSpan findSpanEndingAt(int position) {
        ReplacementSpan[] spans = getEditableText().getSpans(0, position, ReplacementSpan.class);
        int target = -1;
        if (spans != null && spans.length > 0) {
            for (target = spans.length - 1; target >= 0; target--) {
                int end = getEditableText().getSpanEnd(spans[target]);
                if (end == position) {
                    break;
                }
            }
            if (target >= 0) {
                return spans[target];
            }
        }
        return null;
    }

    /**
     * Compares the characters a span still covers with the length of its own text. True means the
     * span lost characters and its rest should go. Emoticon spans use their text or source length;
     * an EditorSpan covering anything other than 1 character gets 7; other spans, and any
     * exception, leave 0, which always yields false.
     */
    private boolean isDeletionBlocked(ReplacementSpan span, int start, int end) {
        int deleteLen = end - start;
        int spanLen = 0;
        try {
            if (span != null) {
                if (span instanceof EmotTextSpan) {
                    spanLen = ((EmotTextSpan) span).getText().length();
                } else if (span instanceof EmotSourceSpan) {
                    spanLen = ((EmotSourceSpan) span).getSource().length();
                } else if (span instanceof EditorSpan) {
                    if (deleteLen != 1) {
                        spanLen = 7;
                    }
                }
            }
        } catch (Exception e) {
            // treated as a span of unknown length
        }
        return deleteLen >= spanLen ? false : true;
    }

    /**
     * 调整span样式
     *
     * @param text
     * @param start
     * @param lenBefore
     * @param lenAfter
     */
    private void adjustSpansOnChange(CharSequence text, int start, int lenBefore, int lenAfter) {
        // The new text spans start to start plus lenAfter. Because styles are exclusive-inclusive,
        // an existing span that ends at start grows over the new text, so this block either
        // accepts that growth or undoes it to match the armed flags.
        if (lenAfter > lenBefore) {
            Editable editable = getEditableText();
            int updateCount = start + lenAfter;

            StyleSpan[] styleSpans = editable.getSpans(start, updateCount, StyleSpan.class);
            if ((styleFlags & STYLE_BOLD) > 0) {
                boolean needAddStyle = true;
                if (styleSpans != null && styleSpans.length > 0) {
                    for (StyleSpan span : styleSpans) {
                        if (span.getStyle() == Typeface.BOLD) {
                            needAddStyle = false;
                            break;
                        }
                    }
                }
                // Added only when no bold span already covers the new text, to avoid stacking
                // duplicates.
                if (needAddStyle) {
                    getEditableText().setSpan(new StyleSpan(Typeface.BOLD), start, updateCount, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                // Bold not armed: the first bold span that began before the insertion and grew
                // over it is cut back to end at start. Example: bold 0..5, typing "x" at 5 grows
                // it to 0..6, and it is reset to 0..5.
                if (styleSpans != null && styleSpans.length > 0) {
                    for (StyleSpan span : styleSpans) {
                        if (span.getStyle() == Typeface.BOLD) {
                            int spanStart = getEditableText().getSpanStart(span);
                            if (spanStart < start) {
                                getEditableText().removeSpan(span);
                                getEditableText().setSpan(span, spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            break;
                        }
                    }
                }
            }

            ForegroundColorSpan[] foregroundColorSpans =
                    getEditableText().getSpans(start, updateCount, ForegroundColorSpan.class);
            if ((styleFlags & STYLE_COLOR_RED) > 0) {
                if (foregroundColorSpans == null || foregroundColorSpans.length == 0) {
                    getEditableText().setSpan(new ForegroundColorSpan(Color.RED), start, updateCount, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                // Only the first colour span found is checked and trimmed, unlike the bold loop,
                // which looks for a span of bold style.
                if (foregroundColorSpans != null && foregroundColorSpans.length > 0) {
                    int spanStart = getEditableText().getSpanStart(foregroundColorSpans[0]);
                    if (spanStart < start) {
                        getEditableText().removeSpan(foregroundColorSpans[0]);
                        getEditableText().setSpan(foregroundColorSpans[0], spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        } else if (lenAfter == 0) {
            // On a pure deletion, style spans left with zero width at the deletion point are
            // removed, so no empty span keeps styling text typed there later.
            CharacterStyle[] spans = getEditableText().getSpans(start, start, CharacterStyle.class);
            if (spans != null && spans.length > 0) {
                for (CharacterStyle span : spans) {
                    int spanStart = getEditableText().getSpanStart(span);
                    int spanEnd = getEditableText().getSpanEnd(span);
                    if (spanStart == start && spanEnd == start) {
                        getEditableText().removeSpan(span);
                    }
                }
            }
        }
    }

    /**
     * 选择状态改变
     *
     * @param selStart 开始
     * @param selEnd   结束
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Flags are refreshed only while a UI listener is set, so without one styleFlags keeps
        // whatever the last toggle left.
        super.onSelectionChanged(selStart, selEnd);
        if (uiListener != null) {
            refreshStyleFlags();
            updateSpanSelectionState();

            boolean isBold = (styleFlags & STYLE_BOLD) > 0;
            boolean isRed = (styleFlags & STYLE_COLOR_RED) > 0;

            uiListener.onBoldStateChanged(isBold);
            uiListener.onRedStateChanged(isRed);
        }
    }

    /**
     * Rebuilds both flags from the spans under the current selection, so moving the cursor into
     * styled text arms that style for typing.
     */
    private void refreshStyleFlags() {
        if (isSelectionBold()) {
            styleFlags |= STYLE_BOLD;
        } else {
            styleFlags &= ~STYLE_BOLD;
        }

        if (isSelectionRed()) {
            styleFlags |= STYLE_COLOR_RED;
        } else {
            styleFlags &= ~STYLE_COLOR_RED;
        }

        updateCursor(true);
    }

    /**
     * Marks a card selected only when the selection covers it completely. A collapsed cursor at 3
     * next to a card covering 3..4 fails 4 <= 3, so cards are only selected by a range.
     */
    private void updateSpanSelectionState() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        EditorSpan[] spans = getEditableText().getSpans(0, getEditableText().length(), EditorSpan.class);
        if (spans != null && spans.length > 0) {
            for (EditorSpan span : spans) {
                int spanStart = getEditableText().getSpanStart(span);
                int spanEnd = getEditableText().getSpanEnd(span);
                if (spanStart >= start && spanEnd <= end) {
                    span.setSelectedState(true);
                } else {
                    span.setSelectedState(false);
                }
            }
        }
    }

    /**
     * Only the first bold StyleSpan found is judged. For a collapsed cursor the span must start
     * strictly before it and reach it: with bold 2..6, a cursor at 2 is not bold and a cursor at 6
     * is, matching how the span grows when typing at its end. A range must be covered whole.
     */
    private boolean isSelectionBold() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start <= end) {
            StyleSpan[] spans = getEditableText().getSpans(start, end, StyleSpan.class);
            if (spans != null && spans.length > 0) {
                boolean isBold = false;
                for (StyleSpan span : spans) {
                    if (span.getStyle() == Typeface.BOLD) {
                        int spanStart = getEditableText().getSpanStart(span);
                        int spanEnd = getEditableText().getSpanEnd(span);
                        if (start == end) {
                            if (spanStart < start && spanEnd >= end) {
                                isBold = true;
                            }
                        } else {
                            if (spanStart <= start && spanEnd >= end) {
                                isBold = true;
                            }
                        }
                        break;
                    }
                }
                return isBold;
            }
        }
        return false;
    }

    /**
     * Same rule as isSelectionBold, applied to the first ForegroundColorSpan of any colour.
     */
    private boolean isSelectionRed() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start <= end) {
            ForegroundColorSpan[] spans = getEditableText().getSpans(start, end, ForegroundColorSpan.class);
            if (spans != null && spans.length > 0) {
                boolean isRed = false;

                int spanStart = getEditableText().getSpanStart(spans[0]);
                int spanEnd = getEditableText().getSpanEnd(spans[0]);
                if (start == end) {
                    if (spanStart < start && spanEnd >= end) {
                        isRed = true;
                    }
                } else {
                    if (spanStart <= start && spanEnd >= end) {
                        isRed = true;
                    }
                }
                return isRed;
            }
        }
        return false;
    }

    private void clearStyleInSelection(int styleType) {
        clearStyleInRange(styleType, getSelectionStart(), getSelectionEnd());
    }

    /**
     * Removes each matching span that overlaps the range and recreates the parts outside it as new
     * spans. Example: bold 0..10 cleared over 3..6 becomes 0..3 and 6..10. Unknown style types and
     * inverted ranges do nothing, and non-bold StyleSpans are left alone.
     */
    private void clearStyleInRange(int styleType, int start, int end) {
        if (end >= start) {

            Class clazz = null;
            if (STYLE_BOLD == styleType) {
                clazz = StyleSpan.class;
            } else if (STYLE_COLOR_RED == styleType) {
                clazz = ForegroundColorSpan.class;
            }

            if (clazz == null) {
                return;
            }

            Object[] spans = getEditableText().getSpans(start, end, clazz);
            if (spans != null && spans.length > 0) {
                for (Object span : spans) {

                    if (STYLE_BOLD == styleType && ((StyleSpan) span).getStyle() != Typeface.BOLD) {
                        continue;
                    }

                    int spanStart = getEditableText().getSpanStart(span);
                    int spanEnd = getEditableText().getSpanEnd(span);
                    getEditableText().removeSpan(span);
                    if (spanStart < start) {
                        CharacterStyle charSpan = STYLE_BOLD == styleType ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(Color.RED);
                        getEditableText().setSpan(charSpan, spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (spanEnd > end) {
                        CharacterStyle charSpan = STYLE_BOLD == styleType ? new StyleSpan(Typeface.BOLD) : new ForegroundColorSpan(Color.RED);
                        getEditableText().setSpan(charSpan, end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
    }

    /**
     * Inserts the placeholder at the cursor and attaches an ImageSpan exclusive on both sides, so
     * text typed at either edge never joins the card. The watcher ran before the span existed, so
     * afterTextChanged is forwarded once more with the span present. An empty path does nothing.
     */
    public void inputImg(String path, String bookInsertTitle) {
        if (STR.isEmptyNull(path)) {
            return;
        }

        int start = getSelectionStart();
        EditorSpan span = new ImageSpan(path, bookInsertTitle);
        span.setSpanListener(getSpanListener());
        getEditableText().insert(start, PLACEHOLDER_TEXT);
        getEditableText().setSpan(span, start, start + PLACEHOLDER_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        onSpanInserted(start);
        updateImageLimitState();
        if (textListener != null) {
            textListener.afterTextChanged(getEditableText());
        }
    }

    /**
     * Same insertion flow as inputImg with a BookSpan; a null info does nothing.
     */
    public void inputBookItem(BookInsertInfo bookInsertInfo) {
        if (bookInsertInfo == null) {
            return;
        }
        int start = getSelectionStart();
        EditorSpan span = new BookSpan(bookInsertInfo);
        span.setSpanListener(getSpanListener());
        getEditableText().insert(start, PLACEHOLDER_TEXT);
        getEditableText().setSpan(span, start, start + PLACEHOLDER_TEXT.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        onSpanInserted(start);
        updateBookLimitState();
        if (textListener != null) {
            textListener.afterTextChanged(getEditableText());
        }
    }

    // hook after a span placeholder is inserted; nothing to do
    private void onSpanInserted(int insertPosition) {
    }

    /**
     * Caps input by the length getLength measures rather than by raw characters, so cards and
     * emoticons count by their formatted size; the optional toast is shown whenever input is cut
     * or rejected.
     */
    private static class MaxLengthFilter implements InputFilter {

        private final int maxLength;
        private final String toastMessage;

        public MaxLengthFilter(int maxLength) {
            this(maxLength, "");
        }

        public MaxLengthFilter(int maxLength, String toastMessage) {
            this.maxLength = maxLength;
            this.toastMessage = toastMessage;
        }

        /**
         * Returns the measured length of the incoming text when it differs from the raw length,
         * and -1 otherwise. Spanned input is measured with getLength. Plain input longer than 8
         * and shorter than 200 characters that parses as an emoticon measures 2 plus its name
         * length.
         */
        private int countOverflow(CharSequence source, int start, int end) {
            int filteredLength = -1;
            if (source instanceof Spanned) {
                source = source.subSequence(start, end);
                int formattedLength = getLength((Spanned) source);
                if (source.length() != formattedLength) {
                    filteredLength = formattedLength;
                }
            } else if (end - start > 8) {
                String emot = source.subSequence(start, end).toString();
                if (emot.length() < 200) {
                    ZyEditorHelper.EmotSaveFormat emotFormat = ZyEditorHelper.getEmotSaveFormat(emot);
                    if (emotFormat != null) {
                        filteredLength = 2 + emotFormat.name.length();
                    }
                }
            }
            return filteredLength;
        }

        public int getMaxLength() {
            return maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Room left: the limit minus the measured length of dest, adding back the raw length
            // of the range being replaced.
            int keep = maxLength - (getLength(dest) - (dend - dstart));

            int filteredLength = countOverflow(source, start, end);
            // Text with a special measured length is all or nothing: null keeps it unchanged, and
            // an empty string rejects it.
            if (filteredLength > 0) {
                if (keep >= filteredLength) {
                    return null;
                }
                if (!STR.isEmptyNull(toastMessage)) {
                    APP.showToast(toastMessage);
                }
                return "";
            }

            // Plain text is cut to fit. Example: limit 100 and dest 95 give keep 5, so pasting 8
            // characters keeps the first 5 and shows the toast.
            if (keep <= 0) {
                if (!STR.isEmptyNull(toastMessage)) {
                    APP.showToast(toastMessage);
                }
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                keep += start;
                // Stepping back one character avoids splitting a surrogate pair; if that leaves
                // nothing, the insert is dropped.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    if (--keep == start) {
                        return "";
                    }
                }
                if (keep < end) {
                    if (!STR.isEmptyNull(toastMessage)) {
                        APP.showToast(toastMessage);
                    }
                }
                return source.subSequence(start, keep);
            }
            return "";
        }
    }

    /**
     * Measured length: each EditorSpan subtracts all the characters it covers, so cards count as
     * 0. Any other replacement span is counted as the distance from its start to the next "_" plus
     * 2. Example: a 10-character span with "_" 3 characters in counts 5. Null gives 0.
     */
    public static int getLength(Spanned text) {
        if (text == null) {
            return 0;
        }

        int result = text.length();
        ReplacementSpan[] spans = text.getSpans(0, result, ReplacementSpan.class);
        if (spans != null && spans.length > 0) {
            String txt = text.toString();
            for (ReplacementSpan span : spans) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                if (span instanceof EditorSpan) {
                    result -= end - start;
                } else {
                    result -= end - start;
                    int emotLen = txt.indexOf("_", start) - start + 2;
                    result += emotLen;
                }
            }
        }
        return result;
    }

    /**
     * Replaces the whole filter array, so any filter set earlier is dropped; this variant never
     * shows a toast.
     */
    public void setMaxLength(int maxLength) {
        InputFilter filter = new MaxLengthFilter(maxLength);
        setFilters(new InputFilter[]{filter});
    }

    public void setMaxLength(int maxLength, String toastMessage) {
        InputFilter filter = new MaxLengthFilter(maxLength, toastMessage);
        setFilters(new InputFilter[]{filter});
    }

    /**
     * Replaces the content with the parsed markup, then re-attaches listeners and limit state
     * through onContentReset.
     */
    public void setTextFormated(String tag) {
        this.setText(ZyEditorHelper.fromHtml(tag));
        onContentReset();
    }

    public void setTextFormated(ParserResultInfo tag) {
        this.setText(ZyEditorHelper.fromHtml(tag));
        onContentReset();
    }

    /**
     * Restored spans lack this view's listener, so each EditorSpan gets it here, both limits are
     * re-sent, and emoticon drawable invalidations are routed to onSpanUpdated with a null span,
     * which this listener ignores. The cursor goes to the end.
     */
    private void onContentReset() {
        setSelection(getEditableText().length());
        int start = 0;
        int end = getEditableText().length();
        EditorSpan[] spans = getEditableText().getSpans(start, end, EditorSpan.class);
        if (spans != null && spans.length > 0) {
            for (EditorSpan span : spans) {
                span.setSpanListener(getSpanListener());
            }
        }
        updateImageLimitState();
        updateBookLimitState();

        EmotSourceSpan[] emotSourceSpans = getEditableText().getSpans(0, getEditableText().length(), EmotSourceSpan.class);
        if (emotSourceSpans != null && emotSourceSpans.length > 0) {
            EmotSourceSpan.EmotDrawableCallback callback = new EmotSourceSpan.EmotDrawableCallback() {
                @Override
                public void invalidateDrawable(@NonNull Drawable drawable) {
                    getSpanListener().onSpanUpdated(null);
                }
            };
            for (EmotSourceSpan emotSourceSpan : emotSourceSpans) {
                emotSourceSpan.setDrawableCallback(callback);
            }
        }
    }

    /**
     * The key is stored even when no draft loads, so a later saveCache still writes under it;
     * mDraftExt is restored only from a loaded draft.
     */
    public void setTextFromCache(int typeEntity, String cacheKey) {
        this.cacheKey = cacheKey;
        ParserResultInfo cache = DraftCache.loadDraft(typeEntity, cacheKey);
        if (cache != null) {
            setTextFormated(cache);
            mDraftExt = cache.draftExt;
        }
    }

    /**
     * Parses the current content on each call and stores it with mDraftExt.
     */
    public void saveCache(int typeEntity) {
        if (!STR.isEmptyNull(cacheKey)) {
            ParserResultInfo info = getParserResultInfo();
            info.draftExt = mDraftExt;
            DraftCache.saveDraft(typeEntity, cacheKey, info);
        }
    }

    /**
     * After removal the key is cleared, so later saves do nothing until setTextFromCache sets a
     * key again.
     */
    public void deleteCache(int typeEntity) {
        if (!STR.isEmptyNull(cacheKey)) {
            DraftCache.removeDraft(typeEntity, cacheKey);
            cacheKey = null;
        }
    }


    /**
     * Extra string that travels with the draft in both directions; this view never reads its
     * content.
     */
    public String mDraftExt;

    /**
     * Parses the whole editable on every call; getTextFormated parses again each time.
     */
    public ParserResultInfo getParserResultInfo() {
        return SpanParser.parse(getEditableText());
    }

    public String getTextFormated() {
        return getParserResultInfo().content;
    }

    public int getLengthFormated() {
        return getLength(getEditableText());
    }

    /**
     * Joins book ids with commas in the order getSpans returns them, skips spans without info, and
     * returns an empty string when there are none.
     */
    public String getBookIds() {
        StringBuilder result = new StringBuilder();
        int start = 0;
        int end = getEditableText().length();
        BookSpan[] spans = getEditableText().getSpans(start, end, BookSpan.class);
        if (spans != null && spans.length > 0) {
            for (BookSpan span : spans) {
                if (span.getBookInfo() != null) {
                    if (result.length() > 0) {
                        result.append(",");
                    }
                    result.append(span.getBookInfo().bookId);
                }
            }
        }
        return result.toString();
    }

    /**
     * Picks its range like paste does. It works on a copy of the range: emoticon spans are
     * replaced by their simple text form, every other replacement span, such as a card, is removed
     * with its text, and the result goes to the clipboard. A cut then deletes the original range,
     * which passes through the watcher.
     */
    private void copyOrCutSelection(boolean copy) {
        int selectionStart;
        int selectionEnd;
        int start;
        int end;
        start = 0;
        end = length();

        if (isFocused()) {
            selectionStart = getSelectionStart();
            selectionEnd = getSelectionEnd();
            start = Math.max(0, Math.min(selectionStart, selectionEnd));
            end = Math.max(0, Math.max(selectionStart, selectionEnd));
        }
        Editable text = (Editable) getEditableText().subSequence(start, end);
        ReplacementSpan[] spans = text.getSpans(0, text.length(), ReplacementSpan.class);
        if (spans != null && spans.length > 0) {
            for (int i = spans.length - 1; i >= 0; i--) {
                int s = text.getSpanStart(spans[i]);
                int e = text.getSpanEnd(spans[i]);
                if (spans[i] instanceof EmotSourceSpan || spans[i] instanceof EmotTextSpan) {
                    String emotText = text.toString().substring(s, e);
                    emotText = ZyEditorHelper.getEmotSimpleFormat(emotText);
                    text.insert(e, emotText);
                }
                text.delete(s, e);
            }
        }
        copyToClipboard(text.toString());
        setSelection(end);
        if (!copy) {
            getEditableText().delete(start, end);
        }
    }

    /**
     * True when there are no images or every ImageSpan has valid info; returns false at the first
     * missing or invalid one.
     */
    public boolean checkImgSpanValid() {
        ImageSpan[] spans = getEditableText().getSpans(0, getEditableText().length(), ImageSpan.class);
        if (spans != null && spans.length > 0) {
            for (ImageSpan span : spans) {
                if (span.getImageInfo() == null || !span.getImageInfo().isValid()) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Runs only while a UI listener is set; three or more books report the limit as reached.
     */
    private void updateBookLimitState() {
        if (uiListener != null) {
            BookSpan[] spans = getEditableText().getSpans(0, getEditableText().length(),
                    BookSpan.class);
            int size = spans == null ? 0 : spans.length;
            boolean isOverLimit = (size >= MAX_INSERT_BOOK);
            uiListener.onBookLimitChanged(isOverLimit);
        }
    }

    /**
     * Same as the book check, with nine images as the limit.
     */
    private void updateImageLimitState() {
        if (uiListener != null) {
            ImageSpan[] spans = getEditableText().getSpans(0, getEditableText().length(), ImageSpan.class);
            int size = spans == null ? 0 : spans.length;
            boolean isOverLimit = (size >= MAX_INSERT_IMG);
            uiListener.onImageLimitChanged(isOverLimit);
        }
    }

    public void inputEmot(ZyEditorHelper.EmotSaveFormat emotFormat) {
        inputEmot(emotFormat, false);
    }

    /**
     * Type 0 inserts a plain character string with no span. Otherwise the saved-format string is
     * inserted and wrapped in an EmotSourceSpan only if the text grew by its full length, so a
     * length filter that cuts or rejects it leaves no broken span. The listener is told again
     * because the span came after the watcher ran.
     */
    public void inputEmot(ZyEditorHelper.EmotSaveFormat emotFormat, boolean formatSimple) {
        int start = getSelectionStart();
        if (emotFormat.type == 0) {
            getEditableText().insert(start, emotFormat.strChar);
        } else {
            String emotStr = ZyEditorHelper.getStrSaveFormat(emotFormat, formatSimple);
            int lengthBefore = getEditableText().length();
            getEditableText().insert(start, emotStr);
            if (getEditableText().length() == lengthBefore + emotStr.length()) {
                getEditableText().setSpan(new EmotSourceSpan(emotStr), start, start + emotStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (textListener != null) {
                    textListener.afterTextChanged(getEditableText());
                }
            }
        }
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        // Reports nothing visible while the flag is down, so callers measuring the view right
        // after a focus lookup see no rectangle.
        if (globalRectEnabled) {
            return super.getGlobalVisibleRect(r, globalOffset);
        } else {
            return false;
        }
    }

    /**
     * Each lookup that finds this view lowers the flag; a posted runnable raises it on a later
     * pass of the UI thread.
     */
    @Override
    public View findFocus() {
        View view = super.findFocus();
        if (view == this) {
            // report no visible rect until the next frame
            globalRectEnabled = false;
            post(new Runnable() {
                @Override
                public void run() {
                    globalRectEnabled = true;
                }
            });
        }
        return view;
    }

    /**
     * A zero radius with a transparent colour removes any text shadow.
     */
    private void clearShadowLayer() {
        setShadowLayer(0, 0, 0, Color.TRANSPARENT);
    }

    /**
     * One listener is shared by all spans. On delete it removes the text the span covers, clears
     * the shadow, and reads the cursor after that deletion. It then re-applies the cursor in a
     * posted runnable, so it is set again after the current event finishes.
     */
    private com.dj.cihuai.imagespan.EditorSpan.EditorSpanListener getSpanListener() {
        if (spanListener == null) {
            spanListener = new com.dj.cihuai.imagespan.EditorSpan.EditorSpanListener() {
                @Override
                public void onSpanDelete(com.dj.cihuai.imagespan.EditorSpan span) {
                    int start = getEditableText().getSpanStart(span);
                    int end = getEditableText().getSpanEnd(span);
                    getEditableText().delete(start, end);
                    clearShadowLayer();
                    final int cursor = getSelectionStart();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setSelection(cursor);
                        }
                    });
                }

                @Override
                public void onSpanUpdated(com.dj.cihuai.imagespan.EditorSpan span) {
                    clearShadowLayer();
                }
            };
        }
        return spanListener;
    }

    /**
     * Receives every key event before the IME; the view ignores anything it does with the event.
     */
    public interface KeyEventListener {
        void onKeyEvent(KeyEvent event);
    }

    /**
     * Mirrors TextWatcher, called after this view's own handling, plus extra afterTextChanged
     * calls once card and emoticon spans are attached.
     */
    public interface EditorTextListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    /**
     * Bold and red states arrive on each selection change; limit flags arrive after net deletions,
     * card inserts and content resets.
     */
    public interface EditorUiListener {

        void onBoldStateChanged(boolean isBold);

        void onRedStateChanged(boolean isRed);

        void onImageLimitChanged(boolean isOverLimit);

        void onBookLimitChanged(boolean isOverLimit);
    }

    /**
     * The boolean it returns is not used by this view.
     */
    public interface EditorLongClickListener {
        boolean onLongClick(View view);
    }

    /**
     * Built once and reused by every delEmot call, with no time or meta state.
     */
    private KeyEvent deleteDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private KeyEvent deleteKeyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);

}
