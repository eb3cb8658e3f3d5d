/*
 * Serves colours, drawables, dimensions, booleans and strings from the application's resources
 * through one lazily created instance, and keeps a list of theme listeners. attach and detach
 * maintain that list, and notifyThemeChanged passes a single change to each listener in attach
 * order.
 */
package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;

import java.util.ArrayList;

/**
 * Resolves themed resources and tells the attached listeners when the theme changes.
 */
public class ThemeManager {

    /**
     * Created on the first getInstance call; that method is synchronized, so two threads cannot
     * each build an instance.
     */
    private static ThemeManager sInstance;

    private final ArrayList<OnThemeChangedListener> listeners = new ArrayList<>();

    private ThemeManager() {
    }

    public static synchronized ThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeManager();
        }
        return sInstance;
    }

    /**
     * Looked up on every call instead of cached, so each getter reads whatever resources the
     * application holds at that moment.
     */
    private Resources getResources() {
        return IreaderApplication.getInstance().getResources();
    }

    public int getColor(int id) {
        return getResources().getColor(id);
    }

    public Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    public int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public boolean getBoolean(int id) {
        return getResources().getBoolean(id);
    }

    public String getString(int id) {
        return getResources().getString(id);
    }

    /**
     * A null listener or one already attached is ignored, so a listener attached twice is still
     * told only once per change.
     */
    public void attach(OnThemeChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void detach(OnThemeChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every attached listener; a copy is walked so a listener may detach itself meanwhile.
     */
    public void notifyThemeChanged(boolean isNightModeChange) {
        ArrayList<OnThemeChangedListener> copy = new ArrayList<>(listeners);
        for (OnThemeChangedListener listener : copy) {
            listener.onThemeChanged(isNightModeChange);
        }
    }
}
