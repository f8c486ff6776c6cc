package app.scheduling

/**
 * A unit of work an event loop runs from its queue.
 */
public abstract class Task<in T> : Runnable
