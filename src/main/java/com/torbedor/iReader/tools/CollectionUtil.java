/*
 * Computes the symmetric difference of two lists through HashSet copies, so elements are compared
 * by equals and hashCode.
 */
package com.torbedor.iReader.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 集合工具
 */
public class CollectionUtil {

    /** 只在其中一个列表里出现的元素（对称差），任一为 null 时按空列表算 */
    public static <T> List<T> getDifferent(List<T> a, List<T> b) {
        List<T> result = new ArrayList<>();
        // The sets drop duplicates and list order. For example, [1,1,2] against [2,3] gives 1 and
        // 3, each once, in set iteration order.
        Set<T> setA = a == null ? new HashSet<T>() : new HashSet<>(a);
        Set<T> setB = b == null ? new HashSet<T>() : new HashSet<>(b);
        for (T t : setA) {
            if (!setB.contains(t)) {
                result.add(t);
            }
        }
        for (T t : setB) {
            if (!setA.contains(t)) {
                result.add(t);
            }
        }
        return result;
    }
}
