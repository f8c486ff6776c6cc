package app.callbacks;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.auto.value.AutoValue;

import o2.q_2;

/**
 * Abstract value type for a stored event together with its id and transport context.
 */
@AutoValue
public abstract class PersistedEvent {

    public abstract EventInternal getEvent();

    public abstract long getId();

    public abstract q_2 getTransportContext();

    public PersistedEvent() {
    }
}
