/*
 * Instances act by their kind: kind 0 turns a Throwable into a SynchronizationException about a
 * timed-out database open, and every other kind advances a Cursor and reports whether a row was
 * reached. The JsonReader method d ignores the kind and parses one thread object into a
 * Crashlytics Execution.Thread, while then() returns -1 for any task.
 */
package app.callbacks;

import android.database.Cursor;
import android.util.JsonReader;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event.Application.Execution;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public final class ThreadInfoAdapter implements x.a_2, r6.a_2.a_3, Continuation {
	public static final ThreadInfoAdapter CURSOR_CHECK;
	public static final ThreadInfoAdapter THREAD_READER;
	public static final ThreadInfoAdapter THREAD_READER_ALT;

	static {
		int i = 1;
		CURSOR_CHECK = new ThreadInfoAdapter(i);
		i = 2;
		THREAD_READER = new ThreadInfoAdapter(i);
		i = 3;
		THREAD_READER_ALT = new ThreadInfoAdapter(i);
	}

	/**
	 * Set at construction; the static instances use 1, 2 and 3, which all take the cursor branch
	 * of a().
	 */
	public final int kind;
	@Override
	public final Object a(Object obj) {
		boolean moveToNext;
		switch (this.kind) {
			case 0:
				Throwable cause = (Throwable) obj;
				throw new SynchronizationException("Timed out while trying to open db.", cause);
			default:
				// True when the cursor moved onto a row, false once it has passed the last one;
				// the result is boxed into a Boolean.
				moveToNext = ((Cursor) obj).moveToNext();
				break;
		}
		return moveToNext;
	}



	@Override
	public final Object d(JsonReader reader) throws IOException {
		Execution.Thread.Builder builder = Execution.Thread.builder();
		reader.beginObject();
		// Fields may come in any order, and unknown names are skipped with skipValue so extra
		// fields don't break parsing.
		while (reader.hasNext()) {
			String fieldName = reader.nextName();
			switch (fieldName) {
				case "name":
					String value = reader.nextString();
					Objects.requireNonNull(value, "Null name");
					builder.setName(value);
					break;
				case "importance":
					int importance = reader.nextInt();
					builder.setImportance(importance);
					break;
				case "frames":
					ArrayList frames = new ArrayList<>();
					reader.beginArray();
					while (reader.hasNext()) {

						// Each frame element is parsed by r6.a_2.a, which must consume exactly one
						// array value for the loop to stay in step.
						frames.add(r6.a_2.a(reader));
					}
					reader.endArray();
					builder.setFrames(ImmutableList.from(frames));
					break;
				default:
					reader.skipValue();
					break;
			}
		}
		// Consumes the closing brace so the reader sits just after this thread object when the
		// caller continues.
		reader.endObject();
		return builder.build();
	}

	public ThreadInfoAdapter(int kind) {
		this.kind = kind;
	}

	@Override
	public final Object then(Task input) {
		return -1;
	}
}
