package com.dj.cihuai.bridge;

import android.util.SparseArray;

import java.util.function.Function;

/**
 * Handlers used when an ad listener bridge was given none.
 */
public class FunctionDefaults {

    /** Takes every event and does nothing with it. */
    public static final Function<SparseArray<Object>, Object> DEFAULT_HANDLER = event -> null;
}
