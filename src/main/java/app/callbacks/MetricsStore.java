package app.callbacks;

/**
 * recordEvent takes a count together with one reason and one source name.
 */
public interface MetricsStore {
	void recordEvent(long count, s2.c_2.a_2 reason, String source);

	s2.a_2 getMetrics();

	void flush();
}
