/*
 * Orders objects by the value that a named no-argument getter returns, read through reflection on
 * each comparison. Dates compare by time and Strings compare lexicographically, and the order is
 * reversed when ascending is false.
 */
package com.example.new_mobile_concierge.adapter;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Date;

public class DataComparableClass implements Comparator {
    private final String getter;
    private final boolean ascending;

    public DataComparableClass(String getter, boolean ascending) {
        this.getter = getter;
        this.ascending = ascending;
    }

    /**
     * Each getter is looked up on its argument's own runtime class, so the two objects may be of
     * different types as long as each has a public getter with that name.
     */
    public int compare(Object arg1, Object arg2) {
        Object value1 = null;
        Object value2 = null;
        try {
            //use reflection to get the values
            Method m = arg1.getClass().getMethod(getter);
            value1 = m.invoke(arg1);
            Method n = arg2.getClass().getMethod(getter);
            value2 = n.invoke(arg2);

        } catch (Exception e) {
            // Any reflection failure is rethrown as IllegalArgumentException naming the getter,
            // whether it is a missing getter, a null argument or an exception thrown by the
            // getter.
            throw new IllegalArgumentException("Cannot read " + getter, e);
        }

        if ((value1 instanceof Date) && (value2 instanceof Date)) {
            Date one = (Date) value1;
            Date two = (Date) value2;
            int comparison = one.compareTo(two);

            if (ascending) {
                return comparison;
            } else {
                // Date.compareTo returns only -1, 0 or 1, so swapping -1 and 1 reverses the order.
                if (comparison == 1) {
                    return -1;
                } else if (comparison == -1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else if ((value1 instanceof String) && (value2 instanceof String)) {
            String one = (String) value1;
            String two = (String) value2;
            int comparison = one.compareTo(two);
            if (ascending) {
                return comparison;
            } else {
                // String.compareTo can return any magnitude, so only its sign is kept: "b" against
                // "a" gives 1, which becomes -1 when descending.
                if (comparison > 0) {
                    return -1;
                } else if (comparison < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else {
            // Nulls, mixed types and any other value type compare as equal.
            return 0;

        }
    }
}
