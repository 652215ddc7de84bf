/*
 * Wraps a deferred call and up to five arguments as a Runnable, so they can be handed to an
 * executor and run later. In run, the kind byte picks a branch, and that branch casts each field
 * back to the type it expects. One branch fetches JSON over HTTP, stores one string field in a
 * shared reference and signals a Condition so a waiting thread can resume. Another syncs user
 * identities and forwards selected API errors. The rest pass their arguments straight to other
 * methods.
 */
package unnamed

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle

import com.applovin.impl.mediation.MediationServiceImpl
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinAd
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.helpshift.network.exception.HSRootApiException
import com.helpshift.network.exception.NetworkException

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

import org.json.JSONObject

// Runs one of several deferred calls, chosen by [kind], with up to five captured arguments.
class DispatchRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val kind: Byte,
) : Runnable {
    /**
     * Takes the lock arguments in the order a caller has at hand, but stores key as second and
     * result as third, which is where branch 2 of run reads them.
     */
    constructor(url: URL, result: Ref.ObjectRef<String?>, key: String, lock: ReentrantLock, condition: Condition) :
        this(url, key, result, lock, condition, 2)

    override fun run() {
        // Kinds 0 to 6 each have their own branch, and any other value falls to the final call. If
        // a field does not match the type its branch casts to, run throws ClassCastException.
        when (this.kind.toInt()) {
            0 -> EventServiceImpl.b(this.first as EventServiceImpl, this.second as String, this.third as Map<*, *>, this.fourth as Map<*, *>, this.fifth as Map<*, *>)
            // This branch and the branches for kinds 4, 5 and 6 pass the five fields, in order, as
            // the arguments of one call.
            1 -> MediationServiceImpl.c(
                this.first as MediationServiceImpl,
                this.second as com.applovin.impl.g3,
                this.third as Map<*, *>,
                this.fourth as Map<*, *>,
                this.fifth as Activity
            )
            // The branch reads the response body from the URL in first, parses it as a JSON object
            // and stores the value under key in result.
            2 -> {
                val result = this.third as Ref.ObjectRef<String?>
                val key = this.second as String
                val reentrantLock = this.fourth as ReentrantLock
                val condition = this.fifth as Condition
                // The connection is instrumented by Firebase Performance before the
                // HttpURLConnection cast.
                val openConnection = FirebasePerfUrlConnection.instrument((this.first as URL).openConnection()) as URLConnection
                val httpURLConnection = openConnection as HttpURLConnection
                try {
                    // Reads the whole body as UTF-8 text through an 8192-character buffer.
                    val body = StreamUtils.readFully(BufferedReader(InputStreamReader(httpURLConnection.inputStream, Charsets.UTF_8), 8192))
                    httpURLConnection.inputStream.close()
                    result.element = JSONObject(body).optString(key)
                } catch (e: Exception) {
                    // On failure, result.element is left as it was and only a debug message is
                    // logged, falling back to a fixed text when the exception has no message.
                    Log.d(ExceptionFactory::class.java.name, e.message ?: "Error getting public key")
                } finally {
                    // Runs on success or failure, so a thread waiting on the condition is woken
                    // either way. signal is called only while holding the lock, because Condition
                    // requires it.
                    httpURLConnection.disconnect()
                    reentrantLock.lock()
                    try {
                        condition.signal()
                    } finally {
                        reentrantLock.unlock()
                    }
                }
            }
            // Builds the identity payload from the user store and hands it, with the callback and
            // map, to the push controller's sync call.
            3 -> {
                val controller = this.first as PushController
                val builder = this.second as IdentityBuilder
                val userStore = this.third as UserStore
                val callback = this.fourth as SyncCallback
                val map = this.fifth as HashMap<String, String>
                try {
                    Logger.debug("UsrMngr", "Triggering network call to sync identities and attributes.", null)
                    controller.syncIdentities(builder.build(userStore), callback, map)
                } catch (e: Exception) {
                    // Only SESSION_EXPIRED and IDENTITY_FEATURE_NOT_ENABLED are passed on to
                    // controller.onError. All other errors, and every exception, are only logged.
                    if (e is HSRootApiException) {
                        val exception = e as HSRootApiException
                        val exception2 = NetworkException.SESSION_EXPIRED
                        val errorType = exception.a
                        if (errorType === exception2 || errorType === NetworkException.IDENTITY_FEATURE_NOT_ENABLED) {
                            controller.onError(errorType)
                        }
                    }
                    Logger.error("UsrMngr", "Error syncing identity and attributes", e)
                }
            }
            4 -> com.applovin.impl.f1.a(
                this.first as com.applovin.impl.f1,
                this.second as View,
                this.third as FrameLayout,
                this.fourth as ViewTreeObserver,
                this.fifth as ViewLayoutListener
            )
            5 -> com.applovin.impl.l6.e(
                this.first as com.applovin.impl.l6,
                this.second as String,
                this.third as com.applovin.impl.c3,
                this.fourth as Activity,
                this.fifth as MaxAdFormat
            )
            6 -> com.applovin.impl.r2.f(
                this.first as com.applovin.impl.r2,
                this.second as Lifecycle,
                this.third as AppLovinAd,
                this.fourth as ViewGroup,
                this.fifth as Activity
            )
            else -> com.vungle.ads.internal.ui.x.a(
                this.first as com.vungle.ads.internal.ui.view.n,
                this.second as String,
                this.third as com.vungle.ads.internal.ui.x,
                this.fourth as WebView,
                this.fifth as Uri
            )
        }
    }
}
