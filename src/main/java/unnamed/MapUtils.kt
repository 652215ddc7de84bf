/*
 * Gathers standalone helpers: settings defaults, dp-to-pixel conversion, sign-in error text and
 * code names, serving a WebView request from a file cache, serializer and class unwrapping, and
 * eager running of a suspend block. The functions share no mutable state. getErrorString indexes
 * errorMessages and errorStringIds with one clamped code, so the two arrays must keep the same
 * order and length.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.app.Activity
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.bradero.deliciousdinercooking.R
import com.google.example.games.basegameutils.BaseGameActivity
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.jvm.functions.Function2
import kotlin.reflect.KClass
import kotlinx.coroutines.DispatchException
import kotlinx.coroutines.TimeoutCancellationException

object MapUtils {

    /**
     * This error string array is only used when for some reason we cannot obtain error strings from
     * our own resource file.
     */
    @JvmField
    val errorMessages = arrayOf(
        "*Unknown error.",
        "*Failed to sign in. Please check your network connection and try" +
                " again.",
        "*The application is incorrectly " +
                "configured. Check that the package name and signing certificate match the " +
                "client ID created in Developer Console. Also, if the application is not yet " +
                "published, check that the account you are trying to sign in with is listed as " +
                "a tester account. See logs for more information.",
        "*License check failed."
    )

    /** String resource IDs that describe each possible error.  */
    @JvmField
    val errorStringIds = intArrayOf(
        R.string.gamehelper_unknown_error,
        R.string.gamehelper_sign_in_failed,
        R.string.gamehelper_app_misconfigured,
        R.string.gamehelper_license_failed
    )

    /**
     * Builds a fresh map of seven defaults, then overlays every caller entry, so caller values
     * win, even explicit nulls; for example, passing enableLogging=true returns it as true beside
     * the six other defaults.
     */
    fun createDefaultParams(hashMap: HashMap<String, Any?>): HashMap<String, Any?> {
        val defaultParams = hashMapOf<String, Any?>(
            "enableLogging" to false,
            "notificationChannelId" to "",
            "notificationSoundId" to 0,
            "notificationIcon" to 0,
            "notificationLargeIcon" to 0,
            "manualLifecycleTracking" to false,
            "enableInAppNotification" to true,
        )

        defaultParams.putAll(hashMap)
        return defaultParams
    }

    fun getScreenHeightPx(activity: Activity): Int {
        return activity.dpToPx(activity.resources.configuration.screenHeightDp)
    }

    fun Activity.dpToPx(dp: Int): Int {
        val scale = resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 100 dp at
        // density 2.625 gives 262.5 + 0.5, so 263 px.
        return ((dp * scale) + 0.5f).toInt()
    }

    fun getErrorString(activity: BaseGameActivity, errorCode: Int): String {
        var finalErrorCode = errorCode

        // Out-of-range codes such as -1 or 7 fall back to index 0, the unknown-error entry.
        if (finalErrorCode < 0 || finalErrorCode >= errorMessages.size) {
            finalErrorCode = 0
        }
        // If the resource lookup throws, the same index picks the hard-coded fallback message
        // after logging.
        try {
            return activity.getString(errorStringIds[finalErrorCode])
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.w(
                "GameHelper",
                "*** GameHelper could not found resource id #${errorStringIds[finalErrorCode]}." +
                        " This probably happened because you included it as a stand-alone JAR." +
                        " BaseGameUtils should be compiled as a LIBRARY PROJECT, so that it can" +
                        " access its resources. Using a fallback string."
            )
            return errorMessages[finalErrorCode]
        }
    }

    /**
     * Codes 0 through 11 pass their number and a symbolic name's opening and closing text to
     * FormatUtils.codeName; any other code goes to FormatUtils.prefixed.
     */
    fun getErrorCodeName(errorCode: Int): String {
        return when (errorCode) {
            0 -> FormatUtils.codeName(errorCode, "SUCCESS(", ")")
            1 -> FormatUtils.codeName(errorCode, "SERVICE_MISSING(", ")")
            2 -> FormatUtils.codeName(errorCode, "SERVICE_VERSION_UPDATE_REQUIRED(", ")")
            3 -> FormatUtils.codeName(errorCode, "SERVICE_DISABLED(", ")")
            4 -> FormatUtils.codeName(errorCode, "SIGN_IN_REQUIRED(", ")")
            5 -> FormatUtils.codeName(errorCode, "INVALID_ACCOUNT(", ")")
            6 -> FormatUtils.codeName(errorCode, "RESOLUTION_REQUIRED(", ")")
            7 -> FormatUtils.codeName(errorCode, "NETWORK_ERROR(", ")")
            8 -> FormatUtils.codeName(errorCode, "INTERNAL_ERROR(", ")")
            9 -> FormatUtils.codeName(errorCode, "SERVICE_INVALID(", ")")
            10 -> FormatUtils.codeName(errorCode, "DEVELOPER_ERROR(", ")")
            11 -> FormatUtils.codeName(errorCode, "LICENSE_CHECK_FAILED(", ")")
            else -> FormatUtils.prefixed(errorCode, "Unknown error code ")
        }
    }

    /**
     * Unlisted codes come back as decimal text, so 42 gives "42".
     */
    fun getResultCodeName(resultCode: Int): String {
        return when (resultCode) {
            -1 -> "RESULT_OK"
            0 -> "RESULT_CANCELED"
            10001 -> "RESULT_RECONNECT_REQUIRED"
            10002 -> "SIGN_IN_FAILED"
            10003 -> "RESULT_LICENSE_FAILED"
            10004 -> "RESULT_APP_MISCONFIGURED"
            else -> resultCode.toString()
        }
    }

    /**
     * Serves a request from the resource cache: fetchFile supplies the body file, and cacheStore
     * supplies the MIME type and headers stored under the path-and-query key. Returns null when no
     * file comes back or fetching throws.
     */
    fun interceptWebRequest(
        dataSyncer: DataSyncer,
        resReq: WebResourceRequest
    ): WebResourceResponse? {
        val url = resReq.url
        val path = url.path
        val query = url.query
        val link = resReq.url.toString()
        val headers = resReq.requestHeaders
        // This cast sits outside the try, so a cacheStore of another type throws out of the
        // method.
        val cacheStore = dataSyncer.cacheStore as KeyValueStore
        // Exceptions from fetchFile or from opening the file are logged and become null, so both
        // failures reach the single null check below.
        val bic: InputStream? = try {
            val f: File? = dataSyncer.fetchFile(link, path, query, headers)
            if (f != null) {
                BufferedInputStream(FileInputStream(f))
            } else {
                Logger2.w(
                    "resCacheMngr",
                    "Error fetching file, cache/download result is null: $link", null
                )
                null
            }
        } catch (e: Exception) {
            Logger2.w(
                "resCacheMngr",
                "Error while fetching resource file: $link",
                e
            )
            null
        }

        if (bic == null) {
            Logger2.w(
                "ResCacheUtil",
                "Error in receiving response for intercepted request to be cached-" +
                        " $url \n Path: $path\n Query: $query", null
            )
            return null
        }

        // Both metadata entries use the same buildKey result plus a suffix, which ties them to the
        // file fetched for that path and query.
        val mimeType =
            cacheStore.get(
                SdkUtils.buildKey(path, query) + "_mimetype"
            )
        val headersStr =
            cacheStore.get(
                SdkUtils.buildKey(path, query) + "_headers"
            )
        val reqHeaders = SdkInstaller.parseHeaders(headersStr)
        Logger2.i(
            "ResCacheUtil",
            "Response received for intercepted request to be cached-" +
                    " $url MimeType:$mimeType", null
        )
        // Status is always 200 OK with utf-8 encoding; the open stream is not closed here and
        // passes to the response.
        return WebResourceResponse(mimeType, "utf-8", 200, "OK", reqHeaders, bic)
    }

    /**
     * Reading InitMarker.INSTANCE triggers that object's class initialization on the first call;
     * later calls only read the field.
     */
    fun InitTarget.ensureInitialized() {
        InitMarker.INSTANCE
    }

    @JvmField
    val lock = Any()

    /**
     * Identity is checked first; Kotlin's == then treats two nulls as equal and null against
     * non-null as unequal.
     */
    fun objectsEqual(obj1: Any?, obj2: Any?) = obj1 === obj2 || obj1 == obj2

    /**
     * Strips nullable wrappers recursively until a class descriptor gives its kClass; any other
     * descriptor kind yields null.
     */
    fun unwrapKotlinClass(descriptor: SerialDescriptor): KClass<*>? = when (descriptor) {
        is ClassSerialDescriptor -> descriptor.kClass
        is NullableSerialDescriptor -> unwrapKotlinClass(descriptor.original)
        else -> null
    }

    fun getJavaClass(kClass: KClass<*>): Class<*> = kClass.java

    /**
     * Swaps primitive classes for their wrappers: Int::class, whose java class is primitive int,
     * gives java.lang.Integer, while other classes return unchanged.
     */
    fun getBoxedJavaClass(kClass: KClass<*>): Class<*> {
        val javaClass = kClass.java
        return if (javaClass.isPrimitive) {
            when (javaClass.name) {
                "boolean" -> Boolean::class.javaObjectType
                "char" -> Char::class.javaObjectType
                "byte" -> Byte::class.javaObjectType
                "short" -> Short::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "double" -> Double::class.javaObjectType
                "void" -> Void::class.java
                else -> javaClass
            }
        } else javaClass
    }

    fun ensureBasicValue(t: KSerializer<Any?>): KSerializer<Any?> =
        if (t.descriptor.isNullable) t else NonNullSerializer(t)

    /**
     * Runs block undispatched on the calling thread with completion as its continuation. If it
     * suspends, or joinBlocking reports it is still waiting for children, the suspended marker is
     * returned; otherwise onFinished runs, a Failure outcome is thrown, and any other state is
     * unboxed by Logger2.unboxState.
     */
    @Suppress("UNCHECKED_CAST")
    fun runSuspendBlocking(
        completion: Coroutine,
        init: Boolean,
        input: Any?,
        block: suspend (Any?) -> Any?
    ): Any? {
        val response = try {
            // BaseContinuationImpl lambdas are invoked directly as two-argument functions; any
            // other suspend function is started through startCoroutineUninterceptedOrReturn.
            if (block !is BaseContinuationImpl) {
                block.startCoroutineUninterceptedOrReturn(input, completion)
            } else {
                (block as Function2<Any?, Coroutine, Any?>).invoke(
                    input,
                    completion
                )
            }
        } catch (e: DispatchException) {
            // A DispatchException fails completion with its cause and rethrows that cause,
            // skipping the joining below.
            completion.resumeWithFailure(Failure(false, e.cause))
            throw e.cause!!
        } catch (t: Throwable) {
            // Other throwables become a Failure value, so they reach joinBlocking like an ordinary
            // result.
            Failure(false, t)
        }
        if (response !== CoroutineSingletons.COROUTINE_SUSPENDED) {
            val joinedResult = completion.joinBlocking(response)
            if (joinedResult !== Logger2.COMPLETING_WAITING_CHILDREN) {
                completion.onFinished()
                return if (joinedResult is Failure) {
                    // A timeout raised by this very coroutine is ignored unless it must be thrown
                    if (!init) {
                        // Example: with init false, a joined timeout owned by completion while the
                        // block had returned 5 makes the method return 5; with init true the
                        // timeout is thrown.
                        if (joinedResult.cause is TimeoutCancellationException) {
                            if ((joinedResult.cause as TimeoutCancellationException).coroutine === completion) {
                                if (response is Failure) {
                                    throw response.cause!!
                                }
                                return response
                            }
                        }
                    }
                    throw joinedResult.cause!!
                } else {
                    Logger2.unboxState(joinedResult)
                }
            }
        }
        return CoroutineSingletons.COROUTINE_SUSPENDED
    }


}
