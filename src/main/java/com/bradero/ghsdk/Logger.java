/*
 * Sends SDK log messages to the native logger, filtered by a level threshold that is re-read from
 * native code on every call once the library is loaded. Also formats byte arrays as short hex
 * dumps.
 */
package com.bradero.ghsdk;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Class Utility for logging.
 */
public class Logger {
    /**
     * Starts at None and is used as-is until the native library is loaded and reports its own
     * level.
     */
    private static int _logLevel = Types.LogLevel.None.toInt();

    public static void debug(String tag, String message) {
        _log(Types.LogLevel.Debug, tag, message);
    }

    /**
     * Prints the full stack trace into a string and logs it at Error level.
     */
    public static void error(String tag, Exception exception) {
        StringWriter stack = new StringWriter();
        PrintWriter pw = new PrintWriter(stack);
        exception.printStackTrace(pw);
        error(tag, stack.toString());
    }

    public static void error(String tag, String message) {
        _log(Types.LogLevel.Error, tag, message);
    }

    public static void fatal(String tag, String message) {
        _log(Types.LogLevel.Fatal, tag, message);
    }

    public static Types.LogLevel getLogLevel() {
        return Types.LogLevel.fromInt(_logLevel);
    }

    public static void info(String tag, String message) {
        _log(Types.LogLevel.Info, tag, message);
    }

    public static void warn(String tag, String message) {
        _log(Types.LogLevel.Warn, tag, message);
    }

    public static String binaryToString(byte[] data) {
        StringBuilder result = new StringBuilder();
        // Dumps at most 64 bytes, 16 per line; for example, 100 bytes give four lines of hex
        // followed by "... and 36 bytes more".
        int n = Math.min(64, data.length);
        for (int i = 0; i < n; i++) {
            if (i > 0 && i % 16 == 0) {
                result.append("\n");
            }
            result.append(String.format("%02x ", data[i]));
        }
        int remaining = data.length - 64;
        if (remaining > 0) {
            result.append(String.format("\n... and %d bytes more", remaining));
        }

        return result.toString();
    }

    private static void _log(Types.LogLevel level, String tag, String message) {
        if (BradeRoSdkLib.isNativeLibLoaded()) _logLevel = BradeRoSdkLib.LoggerGetLogLevel();
        // A message is emitted only when its level's integer does not exceed the threshold.
        if (level.toInt() <= _logLevel) {
            // Every % is doubled before the native call, so "50%" is passed on as "50%%".
            BradeRoSdkLib.LoggerLog(level.toInt(), tag, message.replace("%", "%%"));
        }
    }
}
