/*
 * Watches for this app's process being reported as not responding and, for each such report, sends
 * the main thread's stack trace, encoded as a JSON array of frame strings, to CrashReporter.
 * Repeated identical traces are skipped.
 */
package unnamed

import android.app.ActivityManager
import android.os.Looper
import android.os.Process

import java.util.concurrent.Executors

import org.json.JSONArray

object AnrDetector {
    val appUid = Process.myUid()
    val scheduler = Executors.newSingleThreadScheduledExecutor()
    var lastStackTrace = ""
    val helper = AnrHelper(0)

    fun reportAnr(manager: ActivityManager) {
        // Does nothing once ErrorTracker.reportedClasses holds this class.
        if (!ErrorTracker.reportedClasses.contains(AnrDetector::class.java)) {
            try {
                val errors = manager.getProcessesInErrorState()
                if (errors != null) {
                    for (error in errors) {
                        if (error.condition != ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING ||
                            error.uid != appUid) {
                            continue
                        }
                        val thread = Looper.getMainLooper().thread
                        val stackTrace = JSONArray()
                        for (line in thread.stackTrace) {
                            stackTrace.put(line.toString())
                        }
                        val current = stackTrace.toString()
                        // Comparing with the last reported trace stops a lasting hang from being
                        // reported again on every call, and ThreadFilter can veto the report.
                        if (current == lastStackTrace || !ThreadFilter.accept(thread)) {
                            continue
                        }
                        lastStackTrace = current
                        CrashReporter.create(error.shortMsg, current).report()
                    }
                }
            } catch (throwable: Throwable) {
                // Any failure, including one from the system query, goes to ErrorTracker instead
                // of propagating.
                ErrorTracker.report(AnrDetector::class.java, throwable)
            }
        }
    }
}
