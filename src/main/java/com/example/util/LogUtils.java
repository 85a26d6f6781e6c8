/*
 * Static logging calls taking a tag and a message, with an error form that also takes a Throwable.
 * Every body is empty, so calls have no effect.
 */
package com.example.util;

public class LogUtils {

    public static void debug(String tag, String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void error(String tag, String message) {
    }

    public static void error(String tag, String message, Throwable e) {
    }
}
