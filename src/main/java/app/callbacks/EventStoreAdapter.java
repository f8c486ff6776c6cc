/*
 * Instances act by their kind: kind 0 turns a cursor over context rows into a list of
 * TransportContext, and every other kind encodes a MessagingClientEventExtension into a byte
 * array. The shared instances ROW_READER, PROTO_ENCODER and PROTO_ENCODER_ALT carry kinds 0, 1 and
 * 2, so the last two take the same branch. The JsonReader method d ignores the kind and delegates
 * to r6.a_2.b.
 */
package app.callbacks;

import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class EventStoreAdapter implements x.a_2, r6.a_2.a_3, l2.e_2 {
    public static final EventStoreAdapter ROW_READER;
    public static final EventStoreAdapter PROTO_ENCODER;
    public static final EventStoreAdapter PROTO_ENCODER_ALT;

    static {
        int i = 0;
        ROW_READER = new EventStoreAdapter(i);
        i = 1;
        PROTO_ENCODER = new EventStoreAdapter(i);
        i = 2;
        PROTO_ENCODER_ALT = new EventStoreAdapter(i);
    }

    /**
     * Fixed at construction and read on every a() call to pick the branch; only 0 selects the
     * cursor reader.
     */
    public final int kind;

    @Override
    public final Object d(JsonReader jsonReader) throws IOException {
        return r6.a_2.b(jsonReader);
    }

    @Override
    public final Object a(Object obj) {
        Object result;
        switch (this.kind) {
            case 0:
                // rows hold backend name, priority and Base64 extras in columns 1 to 3
                Cursor cursor = (Cursor) obj;
                ArrayList contexts = new ArrayList<>();
                // Walks from the cursor's current position to its end, building one context per
                // row. An empty cursor yields an empty list, and the cursor is not closed here.
                while (cursor.moveToNext()) {

                    TransportContext.Builder transportContextBuilder = TransportContext.builder();
                    transportContextBuilder.setBackendName(cursor.getString(1));
                    // The stored integer is mapped back to a Priority through PriorityMapping
                    // before it is set on the builder.
                    Priority priority = PriorityMapping.valueOf(cursor.getInt(2));
                    transportContextBuilder.setPriority(priority);
                    String extras = cursor.getString(3);
                    // A null column leaves extras null; otherwise the stored Base64 text is
                    // decoded with default flags back into the raw bytes.
                    transportContextBuilder.setExtras(extras == null ? null : Base64.decode(extras, Base64.DEFAULT));
                    contexts.add(transportContextBuilder.build());
                }
                result = contexts;
                break;
            default:
                MessagingClientEventExtension message = (MessagingClientEventExtension) obj;
                c7.h_2 encoder = m7.x.a;
                // The encoder writes into a fresh in-memory buffer, which is then turned into the
                // result array.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                try {
                    encoder.a(message, byteArrayOutputStream);
                } catch (IOException unused) {
                    // the bytes written so far are returned
                }
                result = byteArrayOutputStream.toByteArray();
        }
        return result;
    }

    public EventStoreAdapter(int kind) {
        this.kind = kind;
    }
}
