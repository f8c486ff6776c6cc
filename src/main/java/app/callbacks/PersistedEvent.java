/*
 * Abstract value type for a stored event, exposing its row id, transport context and event;
 * AutoValuePersistedEvent extends it with the fields and equality.
 */
package app.callbacks;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.auto.value.AutoValue;

import com.google.android.datatransport.runtime.TransportContext;

@AutoValue
public abstract class PersistedEvent {

    public abstract EventInternal getEvent();

    public abstract long getId();

    public abstract TransportContext getTransportContext();

    public PersistedEvent() {
    }
}
