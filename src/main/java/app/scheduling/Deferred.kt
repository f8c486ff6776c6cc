/*
 * Marker interface making a deferred value a Continuation of T, with no members.
 */
package app.scheduling

public interface Deferred<T> : kotlin.coroutines.Continuation<T>
