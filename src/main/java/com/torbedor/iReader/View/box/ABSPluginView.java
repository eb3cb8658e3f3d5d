package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dj.cihuai.R;

/**
 * Base of the settings rows: reads the row's subject (title) colour and background from the
 * plugin_attr attributes; subclasses inflate their content in init before calling super.init.
 */
public abstract class ABSPluginView extends LinearLayout {

    /**
     * Title colour; 0 keeps the layout's own.
     */
    protected int mSubjectColor;
    /**
     * Background resource of the row; 0 for none.
     */
    protected int mBackgroundId;

    public ABSPluginView(Context context) {
        this(context, null);
    }

    public ABSPluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.plugin_attr, defStyle, 0);
        mSubjectColor = a.getColor(R.styleable.plugin_attr_subjectColor, 0);
        mBackgroundId = a.getResourceId(R.styleable.plugin_attr_android_background, 0);
        a.recycle();
    }

    public void setSubjectColor(int color) {
        mSubjectColor = color;
    }
}
