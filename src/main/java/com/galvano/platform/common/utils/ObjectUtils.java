/*
 * Null-aware emptiness and equality checks for values of any type.
 */
package com.galvano.platform.common.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** True for null, and for an empty text, collection, map or array. */
    public static boolean isEmpty(Object object) {
        if (object == null) return true;
        // Covers String and StringBuilder; a text of only spaces is not empty.
        if (object instanceof CharSequence) return ((CharSequence) object).length() == 0;
        if (object instanceof Collection) return ((Collection<?>) object).isEmpty();
        if (object instanceof Map) return ((Map<?, ?>) object).isEmpty();
        // Reflection lets this handle primitive arrays too, e.g. new int[0] is empty.
        if (object.getClass().isArray()) return Array.getLength(object) == 0;
        return false;
    }

    public static boolean isEquals(Object a, Object b) {
        // Two nulls are equal; null and a non-null value are not.
        return Objects.equals(a, b);
    }
}
