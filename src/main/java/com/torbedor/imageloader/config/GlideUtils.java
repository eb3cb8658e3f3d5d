/*
 * Static pass-through to Glide: each method forwards to the Glide entry point of the same kind
 * (get, getPhotoCacheDir, with, init, tearDown) and returns its result unchanged. The
 * getRequestManager overloads take an Activity, Context, View, support or framework Fragment, or
 * FragmentActivity. Each one casts the RequestManager from Glide.with to ImageRequestManager. The
 * init and tearDown methods are marked for tests, with the lint warning about test-only calls
 * suppressed.
 */
package com.torbedor.imageloader.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

public final class GlideUtils {
    /**
     * Private constructor so the class is never instantiated.
     */
    private GlideUtils() {
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @NonNull
    public static ImageRequestManager getRequestManager(@NonNull Activity activity) {
        // The cast succeeds only when Glide hands back an ImageRequestManager; otherwise it throws
        // ClassCastException, and the same holds for every overload below.
        return (ImageRequestManager) Glide.with(activity);
    }

    @NonNull
    public static ImageRequestManager getRequestManager(@NonNull Context context) {
        return (ImageRequestManager) Glide.with(context);
    }

    @NonNull
    public static ImageRequestManager getRequestManager(@NonNull View view) {
        return (ImageRequestManager) Glide.with(view);
    }

    @NonNull
    public static ImageRequestManager getRequestManager(@NonNull Fragment fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }

    @Deprecated
    @NonNull
    public static ImageRequestManager getRequestManager(@NonNull android.app.Fragment fragment) {
        return (ImageRequestManager) Glide.with(fragment);
    }

    @NonNull
    public static ImageRequestManager getRequestManager(@NonNull FragmentActivity activity) {
        return (ImageRequestManager) Glide.with(activity);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Resets Glide's global instance, so a later getGlide or getRequestManager call builds a
        // fresh one.
        Glide.tearDown();
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Sets up the global Glide instance from the given builder instead of the default
        // configuration.
        Glide.init(context, builder);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(Glide glide) {
        Glide.init(glide);
    }
}
