/*
 * Holds shared event-transform state and status-code sets: 200 and 202 count as success, while
 * 503, 504 and 429 are retryable.
 */
package unnamed

object TransformedEventStore {
    var eventTransformer: EventTransformer? = null
    lateinit var transformedEvents: MutableList<Any?>
    var eventCount = 0
    val successStatusCodes = HashSet(listOf(200, 202))
    val retryStatusCodes = HashSet(listOf(503, 504, 429))
    fun requireTransformedEvents(): MutableList<Any?> {
        return transformedEvents
    }
}
