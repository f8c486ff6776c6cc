/*
 * Singleton job state whose string form is the label Active.
 */
package app.scheduling

public object ActiveState : JobState {
  override fun toString(): String = "Active"
}
