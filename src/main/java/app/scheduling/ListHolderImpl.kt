/*
 * ListHolder that wraps a non-null JobList and always reports itself inactive.
 */
package app.scheduling

public class ListHolderImpl(override val list: JobList) : ListHolder {
  public override val isActive: Boolean get() = false
  override fun toString(): String = super.toString()
}
