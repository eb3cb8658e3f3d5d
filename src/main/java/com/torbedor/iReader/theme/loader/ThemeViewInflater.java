/*
 * Creates views during layout inflation and keeps two refresh lists: views implementing
 * OnThemeChangedListener, gathered as they are inflated, and view/attribute pairs registered
 * through addThemeView. A view reaches the listener list only when it passes through onCreateView,
 * so inflation has to go through this factory. A change arrives through onThemeChanged, which
 * first reapplies each registered attribute from ThemeManager's resources and then calls each
 * listener.
 */
package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

import java.util.ArrayList;

/**
 * Inflater factory that remembers the themed views it creates (those that implement
 * OnThemeChangedListener) and the views registered by attribute, and refreshes them all on
 * onThemeChanged.
 */
public class ThemeViewInflater implements LayoutInflater.Factory {

    public static final String ATTR_BACKGROUND = "background";
    public static final String ATTR_TEXT_COLOR = "textColor";
    public static final String ATTR_SRC = "src";

    /**
     * Tried in this order for tag names without a package: "TextView" resolves under
     * android.widget, while "WebView" resolves only after the first two prefixes fail.
     */
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private final LayoutInflater inflater;
    private final LayoutInflater.Factory parentFactory;
    private final ArrayList<OnThemeChangedListener> listeners = new ArrayList<>();
    private final ArrayList<ThemeItem> items = new ArrayList<>();

    public ThemeViewInflater(LayoutInflater inflater, LayoutInflater.Factory parentFactory) {
        this.inflater = inflater;
        this.parentFactory = parentFactory;
    }

    /**
     * The parent factory gets the first chance, and whichever side creates the view, it is
     * registered when it implements the listener.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        if (parentFactory != null) {
            view = parentFactory.onCreateView(name, context, attrs);
        }
        if (view == null) {
            view = createView(name, attrs);
        }
        if (view instanceof OnThemeChangedListener) {
            addThemeListener((OnThemeChangedListener) view);
        }
        return view;
    }

    private View createView(String name, AttributeSet attrs) {
        try {
            // A dotted name is already a full class name, so it is created with no prefix.
            if (name.indexOf('.') != -1) {
                return inflater.createView(name, null, attrs);
            }
            for (String prefix : PREFIXES) {
                try {
                    View view = inflater.createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException e) {
                    // next prefix
                }
            }
        } catch (ClassNotFoundException | InflateException e) {
            // left to the inflater's own lookup
        }
        // Returning null lets LayoutInflater fall back to its own lookup; an InflateException from
        // any prefix ends the search at once.
        return null;
    }

    public void addThemeListener(OnThemeChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addThemeView(Context context, View view, String group, int attribute) {
        if (view == null || group == null) {
            return;
        }
        // There is no duplicate check here, so a view registered twice has its attribute applied
        // twice on each change.
        items.add(new ThemeItem(view, group, attribute));
    }

    public void onThemeChanged(boolean isNightModeChange) {
        ThemeManager theme = ThemeManager.getInstance();
        for (ThemeItem item : items) {
            // The background group applies to any view, but textColor and src are skipped unless
            // the view is a TextView or an ImageView.
            if (ATTR_BACKGROUND.equals(item.group)) {
                item.view.setBackgroundDrawable(theme.getDrawable(item.attribute));
            } else if (ATTR_TEXT_COLOR.equals(item.group) && item.view instanceof TextView) {
                ((TextView) item.view).setTextColor(theme.getColor(item.attribute));
            } else if (ATTR_SRC.equals(item.group) && item.view instanceof ImageView) {
                ((ImageView) item.view).setImageDrawable(theme.getDrawable(item.attribute));
            }
        }
        // Attribute items are refreshed before the listeners run, and the listeners are walked as
        // a copy so a callback can add a listener without disturbing the loop.
        for (OnThemeChangedListener listener : new ArrayList<>(listeners)) {
            listener.onThemeChanged(isNightModeChange);
        }
    }

    private static class ThemeItem {
        final View view;
        final String group;
        final int attribute;

        ThemeItem(View view, String group, int attribute) {
            this.view = view;
            this.group = group;
            this.attribute = attribute;
        }
    }
}
