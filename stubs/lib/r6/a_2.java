package r6;

import android.util.JsonReader;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.Map;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution;

/**
 * Stands in for Crashlytics' CrashlyticsReportJsonTransform (R8 name r6.a_2): parsers of the JSON
 * form of a crash report.
 */
public final class a_2 {
    private a_2() {
    }

    /** ObjectParser: reads one value of a report. */
    public interface a_3 {
        Object d(JsonReader reader) throws IOException;
    }

    /** parseEventFrame: pc, symbol, file, offset and importance of one stack frame. */
    public static Execution.Thread.Frame a(JsonReader reader) throws IOException {
        long pc = 0;
        String symbol = null;
        String file = null;
        long offset = 0;
        int importance = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "pc":
                    pc = reader.nextLong();
                    break;
                case "symbol":
                    symbol = reader.nextString();
                    break;
                case "file":
                    file = reader.nextString();
                    break;
                case "offset":
                    offset = reader.nextLong();
                    break;
                case "importance":
                    importance = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (symbol == null) {
            throw new IllegalStateException("Missing required properties: symbol");
        }
        return Execution.Thread.Frame.builder().setPc(pc).setSymbol(symbol).setFile(file).setOffset(offset)
                .setImportance(importance).build();
    }

    /** parseCustomAttribute: one key and its value. */
    public static Map.Entry<String, String> b(JsonReader reader) throws IOException {
        // Unlike Crashlytics, whose parser builds a CrashlyticsReport.CustomAttribute, this stub
        // gives back a plain immutable Map.Entry of the key and value.
        String key = null;
        String value = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "key":
                    key = reader.nextString();
                    break;
                case "value":
                    value = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (key == null || value == null) {
            throw new IllegalStateException("Missing required properties: key, value");
        }
        return new AbstractMap.SimpleImmutableEntry<>(key, value);
    }
}
