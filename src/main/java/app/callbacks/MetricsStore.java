/*
 * Contract for counting dropped events by reason and source, reading the counts back as
 * ClientMetrics, and a flush operation.
 */
package app.callbacks;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public interface MetricsStore {
	void recordEvent(long count, LogEventDropped.Reason reason, String source);

	ClientMetrics getMetrics();

	void flush();
}
