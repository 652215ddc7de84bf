/*
 * Serializes an unsigned long wrapper as an inline value around a plain long: serialize unwraps
 * LongItem.value and writes it through encodeInline(descriptor), deserialize reads it back the
 * same way and rewraps it. Non-LongItem input throws ClassCastException.
 */
package unnamed;

public final class ULongSerializer implements ValueSerializer {

    public static final ULongSerializer INSTANCE = new ULongSerializer();

    public static final InlineTypeDescriptor descriptor = SerializationUtils.inlinePrimitiveDescriptor(LongValueSerializer.INSTANCE, "kotlin.ULong");

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        return new LongItem(decoder.decodeInline(descriptor).decodeLong());
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object obj) {
        long value = ((LongItem) obj).value;
        encoder.encodeInline(descriptor).encodeLong(value);
    }
}
