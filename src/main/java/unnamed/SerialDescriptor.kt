package unnamed

import kotlin.reflect.KClass

/** Describes a serialized type; MapUtils unwraps it to the Kotlin class it stands for. */
interface SerialDescriptor {
    val isNullable: Boolean
}

/**
 * Never nullable; kClass is the class it describes.
 */
class ClassSerialDescriptor(@JvmField val kClass: KClass<*>) : SerialDescriptor {
    override val isNullable: Boolean get() = false
}

/**
 * The nullable form of original, the descriptor it wraps.
 */
class NullableSerialDescriptor(@JvmField val original: SerialDescriptor) : SerialDescriptor {
    override val isNullable: Boolean get() = true
}

interface KSerializer<T> {
    val descriptor: SerialDescriptor
}

/**
 * Exposes the wrapped serializer's descriptor unchanged.
 */
class NonNullSerializer<T>(@JvmField val serializer: KSerializer<T>) : KSerializer<T> {
    override val descriptor: SerialDescriptor get() = serializer.descriptor
}

/** A type that MapUtils.ensureInitialized makes sure InitMarker is initialised for. */
interface InitTarget

class InitMarker private constructor() {
    companion object {
        /**
         * The only instance; the private constructor allows no other.
         */
        @JvmField
        val INSTANCE = InitMarker()
    }
}

/** A coroutine that MapUtils.runSuspendBlocking starts and joins. */
abstract class Coroutine : kotlin.coroutines.Continuation<Any?> {
    abstract fun resumeWithFailure(failure: Failure)

    abstract fun joinBlocking(state: Any?): Any?

    abstract fun onFinished()
}
