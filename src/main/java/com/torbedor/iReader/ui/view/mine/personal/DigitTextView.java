/*
 * Renders a string whose digit runs and non-digit runs are styled separately. Each run becomes a
 * SpannableString with a monospace typeface and its own pixel size and color, and the runs are
 * appended back in their source order. updateText splits the text with two regexes, then
 * interleaves the two lists index by index, starting with whichever kind opens the text. Sizes and
 * colors come from XML attributes read in the constructor, and setEnabled and applyTextColor
 * rebuild the text when the non-digit color changes. A sized space span follows each run only
 * while spaceEnabled is true.
 */
package com.torbedor.iReader.ui.view.mine.personal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字文本控件
 * 1、需要单独处理数字字符的字体大小、颜色，以及对齐方式
 * 2、支持数字字符之间加大间距
 * Please use updateText() instead of setText() to update the displayed text.
 */
public class DigitTextView extends TextView {
    // Regex for digit and non-digit parts
    private final static String digitRegex = "[0-9]+";
    /**
     * Both patterns match maximal runs, so between them they cover the whole string; for example,
     * "12页3" gives the digits ["12","3"] and the non-digits ["页"].
     */
    private final static String nonDigitRegex = "[^0-9]+";

    private String fontName;
    private int spaceSize;
    private boolean spaceEnabled;//是否开启数字的自定义间距

    private int textColor;
    /**
     * Size and color of the non-digit runs; applyTextColor can replace textColor later.
     */
    private int textSize;

    private int digitSize;
    private int digitColor;

    // 数字部分的文本
    private ArrayList<String> digitParts;
    // 非数字部分的文本
    private ArrayList<String> nonDigitParts;

    public DigitTextView(Context context) {
        this(context, null);
    }

    public DigitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index into the DigitTextView styleable, so indexes 0 to 5 must
        // follow the declared attribute order; attributes left unset give 0, or null for the font
        // name.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DigitTextView, 0, 0);

        fontName = a.getString(3);
        spaceSize = a.getDimensionPixelOffset(2, 0);
        digitSize = a.getDimensionPixelOffset(1, 0);
        digitColor = a.getColor(0, 0);

        textSize = a.getDimensionPixelOffset(5, 0);
        textColor = a.getColor(4, 0);

        a.recycle();

        // Applies the styling to any text set in XML, now that the attribute values are known.
        updateText((String) getText());
    }

    private void appendDigit(int i) {
        // An index past the end of the list is ignored, so updateText can loop up to the size of
        // the longer list.
        if (digitParts != null && i <= digitParts.size() - 1) {
            String digitPart = digitParts.get(i);

            // Set number style
            SpannableString spannableString = new SpannableString(digitPart);

            int start = 0;
            int end = digitPart.length();
            spannableString.setSpan(new TypefaceSpan("monospace"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The false flag means digitSize is taken as pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(digitSize, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(digitColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            append(spannableString);
            //自定义间距
            appendSpace();
        }
    }

    private void appendText(int i) {
        if (nonDigitParts != null && i <= nonDigitParts.size() - 1) {
            String otherPart = nonDigitParts.get(i);

            getPaint().setTextAlign(Paint.Align.LEFT);

            // Set text style
            SpannableString spannableString = new SpannableString(otherPart);

            int start = 0;
            int end = otherPart.length();
            spannableString.setSpan(new TypefaceSpan("monospace"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(textSize, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            append(spannableString);
            //自定义间距
            appendSpace();
        }
    }

    private void appendSpace() {
        if (!spaceEnabled) {
            return;
        }
        SpannableString spannableString = new SpannableString(" ");

        int start = 0;
        int end = 1;
        // The true flag means spaceSize is taken as dp for the spacer character.
        spannableString.setSpan(new AbsoluteSizeSpan(spaceSize, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        append(spannableString);
    }

    /**
     * Returns null for empty input; otherwise it returns every match in order, and the list may be
     * empty.
     */
    private ArrayList<String> findMatches(String partsText, String regex) {
        if (TextUtils.isEmpty(partsText)) {
            return null;
        }

        ArrayList<String> matches = new ArrayList<String>();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(partsText);

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String num = matcher.group();
            sb.append(num);

            matches.add(num);
        }

        return matches;
    }

    private boolean startsWithDigit(String text) {
        Pattern pattern = Pattern.compile("(\\d+)(.*)");
        Matcher matcher = pattern.matcher(text);

        // matches() requires the whole string to fit the pattern, so this is true only when the
        // text begins with one or more digits.
        return matcher.matches();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Looks up the color that the text color list gives for the current state and reapplies it
        // to the non-digit runs, because their color spans override setTextColor.
        if (getTextColors() != null && getDrawableState() != null) {
            int textColor = getTextColors().getColorForState(getDrawableState(), 0);
            applyTextColor(textColor);
        }
    }

    /**
     * disabled时需要改变非数字文字的颜色,由于是拼接的,不能直接用setTextColor()改变颜色
     */
    public void applyTextColor(int color) {
        // Rebuilds only when the color really changes, parsing the text that is currently shown.
        if (textColor != color) {
            textColor = color;
            if (getText() != null) {
                updateText(getText().toString());
            }
        }

    }

    /**
     * 组合输出文字,拆分数字的文本
     */
    public void updateText(String text) {
        if (TextUtils.isEmpty(text)) {
            super.setText(null);
            return;
        }
        // Clears the old content first, because every part below is added with append.
        setText(null);

        nonDigitParts = findMatches(text, nonDigitRegex);
        digitParts = findMatches(text, digitRegex);

        int partsSize = 0;
        if (nonDigitParts == null && digitParts == null) {
            return;
        }

        // The loop runs to the longer list's size; "共12页" gives the text parts ["共","页"] and the
        // digit parts ["12"], so two rounds output 共, 12, 页, and the missing digit at index 1 is
        // skipped.
        partsSize = nonDigitParts != null ? nonDigitParts.size() : 0;
        partsSize = Math.max(partsSize, digitParts != null ? digitParts.size() : 0);
        boolean startsWithDigit = startsWithDigit(text);

        for (int i = 0; i < partsSize; i++) {
            // Putting digits first when the text starts with one keeps the alternation in the same
            // order as the source string.
            if (startsWithDigit) {
                appendDigit(i);
                appendText(i);

            } else {
                appendText(i);
                appendDigit(i);
            }
        }
    }

}
