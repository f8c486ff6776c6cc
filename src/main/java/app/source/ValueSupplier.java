/*
 * A single-method interface, so Kotlin and Java lambdas can implement it.
 */
package app.source;

/** Hands out one value each time it is asked. */
public interface ValueSupplier {
    Object get();
}
