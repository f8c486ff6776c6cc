/*
 * Contract for a state that exposes an active flag and an optional JobList.
 */
package app.scheduling

public interface ListHolder {
  public val isActive: Boolean
  public val list: JobList?
}
