package com.dj.cihuai.bridge;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

/**
 * Turns the ad SDK's event arrays (int key -> value) into value sets.
 */
public class ValueSetHelper {

    /** The empty value set: every int reads as 0. */
    public static final ValueSet DEFAULT_VALUE_SET = key -> 0;

    private final SparseArray<Object> values;

    private ValueSetHelper(SparseArray<Object> values) {
        this.values = values;
    }

    public static ValueSetHelper from(SparseArray<Object> values) {
        return new ValueSetHelper(values);
    }

    /** A value set over the array; a missing or non-number value reads as 0. */
    public ValueSet toValueSet() {
        final SparseArray<Object> v = values;
        return key -> {
            Object o = v == null ? null : v.get(key);
            return o instanceof Number ? ((Number) o).intValue() : 0;
        };
    }
}
