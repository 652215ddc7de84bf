/*
 * Stateless encoder, shared through INSTANCE, that writes a MessagingEvent's messagingClientEvent
 * as one field named messagingClientEvent, whose property map carries a FieldTag entry built from
 * IndexedFactory(1).
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class MessagingEventEncoder implements ValueEncoder {
    public static final MessagingEventEncoder INSTANCE = new MessagingEventEncoder();
    public static final EncodedField messagingClientEventKey;

    static {
        HashMap hashMap = StringUtils.mapOf(FieldTag.class, new IndexedFactory(1));
        messagingClientEventKey = new EncodedField("messagingClientEvent", StringUtils.immutableCopy(hashMap));
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ((EncoderContext) obj2).add(messagingClientEventKey, ((MessagingEvent) obj).messagingClientEvent);
    }
}
