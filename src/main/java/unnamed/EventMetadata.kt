/*
 * Bundles a session ID, timestamp and custom key map for one event.
 */
package unnamed

data class EventMetadata(
    val sessionId: String,
    val timestamp: Long,
    val additionalCustomKeys: Map<String, Any>,
)
