/*
 * Stateless encoder, shared through INSTANCE, that reads the int trigger through a TriggerData
 * cast and writes it as one integer field named trigger.
 */
package unnamed;

import java.io.IOException;

public final class TriggerEventEncoder implements ValueEncoder {
    public static final TriggerEventEncoder INSTANCE = new TriggerEventEncoder();
    public static final EncodedField triggerField = EncodedField.of("trigger");

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        TriggerEvent triggerEvent = (TriggerEvent) obj;
        EncoderContext encoderContext = (EncoderContext) obj2;
        int trigger = ((TriggerData) triggerEvent).trigger;
        encoderContext.addInt(triggerField, trigger);
    }
}
