package m7;

import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

/**
 * Stands in for FCM's ProtoEncoderDoNotUse (R8 name m7.x): a is the encoder of the messaging client
 * event, which writes the event's protobuf form.
 */
public final class x {
    public static final c7.h_2 a = (value, output) -> ((MessagingClientEventExtension) value).writeTo(output);

    private x() {
    }
}
