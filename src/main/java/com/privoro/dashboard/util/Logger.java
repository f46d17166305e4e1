/*
 * Writes formatted messages to Logcat and mirrors each one to Crashlytics as a timestamped
 * breadcrumb. Public methods check the static level threshold; log() then formats the message,
 * prefixes the calling class, method and source line found from the stack trace, and picks the
 * Logcat priority. sendToCrashlytics records the line and, for ERROR and FATAL with an exception,
 * the exception itself. The enabled, level and omitCaller settings are static and shared by every
 * caller.
 */
package com.privoro.dashboard.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    /**
     * Ordered from most to least severe; a message passes when the configured level sits at or
     * after the message's level, so DEBUG lets every level through.
     */
    public enum LogLevel {
        FATAL,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
    }

    /**
     * DEBUG is the last constant, so with this default every message is logged.
     */
    private static LogLevel level = LogLevel.DEBUG;
    private static boolean enabled = true;

    private static boolean omitCaller = false;

    /**
     * Scans the current stack until it meets a Logger frame and returns the first non-Logger frame
     * after it, which is the code that called Logger; returns an empty string if no such frame
     * exists.
     */
    private static String getCallerLocation() {
        StackTraceElement[] stackTraceElements =
                Thread.currentThread().getStackTrace();
        boolean useElement = false;
        for (StackTraceElement el : stackTraceElements) {
            String className = el.getClassName();
            if (className.equals(Logger.class.getName())) {
                useElement = true;
            } else if (useElement) {
                return el.toString();
            }
        }
        return "";
    }

    private static void log(LogLevel logLevel, Exception e, String message, Object... params) {
        if (!enabled) {
            return;
        }

        // Formats only when parameters were given, so a message containing a literal % sign and no
        // parameters is logged unchanged.
        if (params != null && params.length > 0) {
            message = String.format(message, params);
        }

        if (!omitCaller) {
            String callerLocation = getCallerLocation();
            // Drops the package and keeps class, method and source position:
            // com.a.Foo.bar(Foo.java:12) becomes Foo.bar(Foo.java:12).
            callerLocation = callerLocation.replaceAll("^([^.(]+\\.)*([^.(]+\\.\\w+)", "$2");
            message = "[" + callerLocation + "] " + message;
        }

        String tag = "\ud83c\udfd9";
        // FATAL falls through to ERROR; both go to Log.e.
        switch (logLevel) {
            case FATAL:
            case ERROR:
                Log.e(tag, message, e);
                break;
            case WARNING:
                Log.w(tag, message, e);
                break;
            case INFO:
                Log.i(tag, message, e);
                break;
            case DEBUG:
                Log.d(tag, message, e);
                break;
        }

        sendToCrashlytics(logLevel, tag, e, message);
    }

    private static void sendToCrashlytics(LogLevel logLevel, String tag, Exception e, String message) {
        try {
            // Locking on the Crashlytics class serializes calls from different threads, so
            // concurrent breadcrumb lines are written one at a time.
            synchronized (Crashlytics.class) {
                if (e != null && (logLevel == LogLevel.FATAL || logLevel == LogLevel.ERROR)) {
                    Crashlytics.logException(e);
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                String dateAndTime = sdf.format(new Date());
                Crashlytics.log(String.format("Time: %s. Level: %s. Tag: %s. Message: %s\n",
                        dateAndTime, logLevel.name(), tag, message));
            }
        } catch (Exception crashlyticsException) {
            Log.e("Log", "An error occurreed while logging to Crashlytics!", crashlyticsException);
        }
    }

    /**
     * The exception goes in as a format parameter, so the message carries its toString text.
     */
    public static void logException(Exception e) {
        Logger.error("Exception: %s", e);
    }

    public static void debug(Exception e, String message, Object... params) {
        // Passes only while level is DEBUG, the last constant.
        if (level.compareTo(LogLevel.DEBUG) >= 0) {
            log(LogLevel.DEBUG, e, message, params);
        }
    }

    public static void debug(String message, Object... params) {
        debug(null, message, params);
    }

    public static void fatalException(Exception e) {
        Logger.fatal("Exception: %s", e);
    }

    public static void error(Exception e, String message, Object... params) {
        if (level.compareTo(LogLevel.ERROR) >= 0) {
            log(LogLevel.ERROR, e, message, params);
        }
    }

    public static void error(String message, Object... params) {
        error(null, message, params);
    }

    public static void fatal(Exception e, String message, Object... params) {
        if (level.compareTo(LogLevel.FATAL) >= 0) {
            log(LogLevel.FATAL, e, message, params);
        }
    }

    public static void fatal(String message, Object... params) {
        fatal(null, message, params);
    }
}
