/*
 * Contract for a closeable store of events grouped by transport context, covering persisting,
 * loading, failure recording, deletion, cleanup, pending checks and per-context next-call
 * timestamps.
 */
package app.callbacks;

import com.google.android.datatransport.runtime.EventInternal;

import java.io.Closeable;

import com.google.android.datatransport.runtime.TransportContext;

public interface EventStore extends Closeable {
	Iterable<TransportContext> loadContexts();


	PersistedEvent persist(TransportContext transportContext, EventInternal event);


	Iterable<PersistedEvent> loadEvents(TransportContext transportContext);


	void recordFailure(Iterable<PersistedEvent> events);


	int cleanUp();


	long getNextCallTime(TransportContext transportContext);


	void deleteEvents(Iterable<PersistedEvent> events);


	void setNextCallTime(TransportContext transportContext, long timestamp);


	boolean hasPendingEvents(TransportContext transportContext);
}
