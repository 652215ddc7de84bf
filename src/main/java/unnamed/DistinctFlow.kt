/*
 * Re-emits upstream values, skipping each one that equals, by equals, the last value passed
 * downstream.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class DistinctFlow<T>(@JvmField val upstream: Flow<T>) : Flow<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<T>) {
        // Each collect call creates its own holder, so concurrent collectors never share state.
        val previous = Ref.ObjectRef<Any?>()
        previous.element = NULL
        upstream.collect {
            upstream: T ->
            if (previous.element as T? != upstream) {
                previous.element = upstream
                collector.emit(upstream)
                return@collect
            }
        }
    }
}
