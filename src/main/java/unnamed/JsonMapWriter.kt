/*
 * Builds a map value from a stream of values in which keys and values alternate. Keys must be
 * strings, and each following value is stored under the latest key in insertion order.
 */
package unnamed

class JsonMapWriter(source: JsonReader, nodeConsumer: (JsonValue) -> Unit, marker: Byte) :
    JsonWriter(source, nodeConsumer, marker) {
    lateinit var tag: String
    var expectingKey = false

    /**
     * Wraps the collected content, which must be a LinkedHashMap, so the resulting map keeps
     * entries in the order they were read.
     */
    override val target: JsonValue
        get() = MapValue(content as LinkedHashMap<String, JsonValue>)

    // Entries alternate: a key value sets the tag, the next value is stored under it.
    override fun putValue(value: JsonValue, group: String) {
        if (expectingKey) {
            // Maps and arrays in key position raise their own errors, and any other non-string
            // kind goes to StateGuard.fail().
            when (value) {
                is StringValue -> {
                    tag = value.asString()
                    expectingKey = false
                }
                is MapValue -> throw ExceptionFactory.create(MapExpectedMessage.message)
                is ArrayValue -> throw ExceptionFactory.create(ArrayExpectedMessage.message)
                else -> StateGuard.fail()
            }
        } else {
            content[tag] = value
            expectingKey = true
        }
    }
}
