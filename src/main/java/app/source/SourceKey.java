/*
 * Holds a single final text label; null is stored as given.
 */
package app.source;

public final class SourceKey {
    public final String label;

    public SourceKey(String label) {
        this.label = label;
    }
}
