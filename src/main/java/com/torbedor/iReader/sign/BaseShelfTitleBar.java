/*
 * Abstract LinearLayout base for the bookshelf header: every constructor hands off to the
 * subclass's initView to build the content. The bar is the click listener for its menu views, and
 * it forwards each click to one registered OnMenuClickListener with the view's Integer tag as the
 * menu key. It then reports the click to the analytics helper. The theme, shelf-status and
 * data-change callbacks are empty hooks for subclasses.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dj.cihuai.R;
import com.dj.cihuai.event.SignEvent;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

/**
 * @Description 书架头部
 */

public abstract class BaseShelfTitleBar extends LinearLayout implements OnThemeChangedListener, View.OnClickListener {

    public static final int SHELF_MODE_NORMAL = 0;
    public static final int SHELF_MODE_EDIT = 1;
    public static final int SHELF_MODE_SEARCH = 2;
    public static final int SHELF_MODE_SELECT = 3;
    public static final int SHELF_MODE_MANAGE = 4;

    private OnMenuClickListener menuClickListener;

    public BaseShelfTitleBar(Context context) {
        super(context);
        // initView runs inside this superclass constructor, before the subclass's own field
        // initializers, so it must not depend on subclass fields.
        initView(context);
    }

    public BaseShelfTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseShelfTitleBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected abstract void initView(Context context);

    public void onShelfStatusChanged(SignEvent event) {

    }

    public View getMoreMenu() {
        // Returns null when no view inside this bar has that id.
        return findViewById(R.id.Id_shelf_menu_more);
    }

    /***
     * 更多菜单是否可用，默认可用
     */
    public boolean isMenuEnabled() {
        return true;
    }

    @Override
    public void onThemeChanged(boolean isChageTheme) {

    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Any view wired to this listener must carry an Integer tag, because a null tag fails when
        // unboxed to the int menuKey. The click is tracked whether or not a listener is set.
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(v, (Integer) v.getTag());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void onDataChanged() {

    }

    public interface OnMenuClickListener {
        void onMenuClick(View v, int menuKey);
    }
}
