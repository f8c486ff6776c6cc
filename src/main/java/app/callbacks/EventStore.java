package app.callbacks;

import com.google.android.datatransport.runtime.EventInternal;

import java.io.Closeable;

import o2.q_2;

/**
 * This is Closeable, so whoever owns the store must close it once it is done reading and writing
 * events.
 */
public interface EventStore extends Closeable {
	Iterable<q_2> loadContexts();


	PersistedEvent persist(q_2 transportContext, EventInternal event);


	Iterable<PersistedEvent> loadEvents(q_2 transportContext);


	void recordFailure(Iterable<PersistedEvent> events);


	int cleanUp();


	long getNextCallTime(q_2 transportContext);


	void deleteEvents(Iterable<PersistedEvent> events);


	void setNextCallTime(q_2 transportContext, long timestamp);


	boolean hasPendingEvents(q_2 transportContext);
}
