/*
 * A Menu that shows a centred TextView with 12dp side padding. The text, color and size are held
 * in fields filled by the builder and read once when the view is made. After that only the text
 * can change, through setText.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Text menu item of a title bar.
 */
public class TextMenu extends Menu {

    private CharSequence mText;
    private ColorStateList mTextColor;
    /**
     * The size is in sp and defaults to 15.
     */
    private float mTextSizeSp = 15;

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence text) {
        mText = text;
        // Before getView, mView is null, so only the field changes and the view picks the text up
        // when it is created.
        if (mView instanceof TextView) {
            ((TextView) mView).setText(text);
        }
    }

    @Override
    protected View onCreateView(Context context) {
        TextView textView = new TextView(context);
        textView.setText(mText);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);
        // With no color given, the TextView keeps its default text color.
        if (mTextColor != null) {
            textView.setTextColor(mTextColor);
        }
        // For example, 12dp is 36px at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * textColor and textSize take effect only when set before getView, because the view reads them
     * once at creation.
     */
    public static class TextMenuBuilder {
        private final TextMenu mMenu = new TextMenu();

        public TextMenuBuilder text(CharSequence text) {
            mMenu.mText = text;
            return this;
        }

        public TextMenuBuilder textColor(ColorStateList color) {
            mMenu.mTextColor = color;
            return this;
        }

        public TextMenuBuilder textSize(float sp) {
            mMenu.mTextSizeSp = sp;
            return this;
        }

        public TextMenuBuilder menuItemClick(OnMenuItemListener listener) {
            mMenu.mMenuItemListener = listener;
            return this;
        }

        public TextMenu build() {
            return mMenu;
        }
    }
}
