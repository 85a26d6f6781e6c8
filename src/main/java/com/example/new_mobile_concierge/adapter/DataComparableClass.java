package com.example.new_mobile_concierge.adapter;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Date;

/**
 * Raw Comparator that calls the public no-argument method named by getter on both objects and
 * orders Date or String results.
 */
public class DataComparableClass implements Comparator {
    private final String getter;
    private final boolean ascending;

    public DataComparableClass(String getter, boolean ascending) {
        this.getter = getter;
        this.ascending = ascending;
    }

    public int compare(Object arg1, Object arg2) {
        Object a1 = null;
        Object a2 = null;
        try {
            //use reflection to get the values
            Method m = arg1.getClass().getMethod(getter);
            a1 = m.invoke(arg1);
            Method n = arg2.getClass().getMethod(getter);
            a2 = n.invoke(arg2);

        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read " + getter, e);
        }

        if ((a1 instanceof Date) && (a2 instanceof Date)) {
            Date one = (Date) a1;
            Date two = (Date) a2;
            int o1 = one.compareTo(two);

            if (ascending) {
                return o1;
            } else {
                // Date.compareTo returns only -1, 0 or 1, so swapping them reverses the order.
                if (o1 == 1) {
                    return -1;
                } else if (o1 == -1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else if ((a1 instanceof String) && (a2 instanceof String)) {
            String one = (String) a1;
            String two = (String) a2;
            int o1 = one.compareTo(two);
            if (ascending) {
                return o1;
            } else {
                // String.compareTo can return any magnitude, so only its sign is tested.
                if (o1 > 0) {
                    return -1;
                } else if (o1 < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else {
            return 0;

        }
    }
}
