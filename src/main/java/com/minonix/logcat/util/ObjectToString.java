/*
 * Gives one string for any logged value, taking arrays apart into their elements.
 */
package com.minonix.logcat.util;

import java.util.Arrays;

/**
 * Text of a logged object: "null" for null, the elements for an array, else String.valueOf.
 */
public class ObjectToString {

    public static String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj.getClass().isArray()) {
            // deepToString takes any array once it is wrapped, primitive ones included.
            String s = Arrays.deepToString(new Object[]{obj});
            // The wrapping adds an outer pair of brackets, cut off here: int[]{1, 2} gives "[[1,
            // 2]]" and then "[1, 2]".
            return s.substring(1, s.length() - 1);
        }
        return String.valueOf(obj);
    }
}
