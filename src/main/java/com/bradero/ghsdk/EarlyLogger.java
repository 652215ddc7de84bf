/*
 * Writes debug, warning and error messages to logcat under one fixed tag, with the caller's tag in
 * the message prefix, and adds each one, with the thread id and a level letter, to the Crashlytics
 * log. Crashlytics is reached through reflection, and any failure there is swallowed, so logging
 * never throws.
 */
package com.bradero.ghsdk;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

import unnamed.StringUtils;

public class EarlyLogger {
    private static final String _tag = "GHSDK";
    public static void debug(String tag, String msg) {
        Log.d(_tag, "[early-logger:" + tag + "] " + msg);

        long threadId = Thread.currentThread().getId();
        String crashlyticsLog = StringUtils.join("] ",msg,new StringBuilder(_tag + ": {").append(threadId).append(":D} [early-logger:").append(tag));
        logToCrashlytics(crashlyticsLog);
    }

    public static void warn(String tag, String msg) {
        Log.w(_tag, "[early-logger:" + tag + "] " + msg);

        long threadId = Thread.currentThread().getId();
        String crashlyticsLog = StringUtils.join("] ",msg,new StringBuilder(_tag + ": {").append(threadId).append(":W} [early-logger:").append(tag));
        logToCrashlytics(crashlyticsLog);
    }

    public static void error(String tag, String msg) {
        Log.e(_tag, "[early-logger:" + tag + "] " + msg);

        long threadId = Thread.currentThread().getId();
        String crashlyticsLog = StringUtils.join("] ",msg,new StringBuilder(_tag + ": {").append(threadId).append(":E} [early-logger:").append(tag));
        logToCrashlytics(crashlyticsLog);
    }

    /**
     * Logs the exception's full stack trace as an error message.
     */
    public static void error(String tag, Exception e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        error(tag, errors.toString());
    }

    private static void logToCrashlytics(String msg) {
        try {
            // The null parameter-type array selects the no-argument getInstance.
            Object crashlytics = FirebaseCrashlytics.class.getMethod("getInstance", (Class<?>[])null).invoke(null);
            Method setCustomKey = FirebaseCrashlytics.class.getMethod("log", String.class);
            setCustomKey.invoke(crashlytics, msg);
        } catch (Exception ignored) { }
    }
}
