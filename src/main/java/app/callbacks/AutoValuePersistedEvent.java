/*
 * Immutable value holding a stored event's row id, its transport context and the event itself,
 * with value-based equality against any PersistedEvent. The constructor rejects a null context or
 * event, so equals, hashCode and toString can dereference both fields without checks.
 */
package app.callbacks;

import com.google.android.datatransport.runtime.EventInternal;

import java.util.Objects;

import com.google.android.datatransport.runtime.TransportContext;

public final class AutoValuePersistedEvent extends PersistedEvent {

	public final long id;

	public final TransportContext transportContext;

	public final EventInternal event;

	public AutoValuePersistedEvent(long id, TransportContext transportContext, EventInternal event) {
		this.id = id;
		Objects.requireNonNull(transportContext, "Null transportContext");
		this.transportContext = transportContext;
		Objects.requireNonNull(event, "Null event");
		this.event = event;
	}

	@Override
	public final EventInternal getEvent() {
		return event;
	}


	@Override
	public final long getId() {
		return id;
	}


	@Override
	public final TransportContext getTransportContext() {
		return transportContext;
	}


	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		boolean isPersistedEvent = obj instanceof PersistedEvent;
		if (isPersistedEvent == false) {
			return false;
		}
		PersistedEvent persistedEvent = (PersistedEvent) obj;
		// The other object is read through the PersistedEvent getters, so an instance can equal a
		// different PersistedEvent implementation that holds the same three values.
		if ((id != persistedEvent.getId() || !transportContext.equals(persistedEvent.getTransportContext()) || !event.equals(persistedEvent.getEvent()))) {

			return false;
		} else {
			return true;
		}
	}


	@Override
	public final int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing its high and low halves; e.g. id (1L << 32) |
		// 1 gives 1 ^ 0x100000001 = 0x100000000, which casts to 0.
		int hashCode = (int)(id >>> 32 ^ id);
		// Each field is mixed in by XOR and then multiplied by 1000003, so swapping two field
		// values changes the hash.
		return (((hashCode ^ 1000003) * 1000003 ^ transportContext.hashCode()) * 1000003 ^ event.hashCode());
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder("PersistedEvent{id=");

		sb.append(id);
		sb.append(", transportContext=");
		sb.append(transportContext);

		sb.append(", event=");
		sb.append(event);

		sb.append("}");
		return sb.toString();
	}
}
