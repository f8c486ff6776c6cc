package app.scheduling

/**
 * A state a job holds while it is not complete yet (ActiveState, a handler); once complete the job
 * holds its value or a Failure instead.
 */
public interface JobState
