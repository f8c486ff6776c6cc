/*
 * Each marker is an instance of the private Marker class, so nothing outside can be identical to
 * it and callers must compare with ===; a marker prints as, for example, <COMPLETING_RETRY>.
 */
package states

/**
 * Markers tryMakeCompleting returns, compared by identity.
 */
public object JobStates {
  /** The job is complete already. */
  @JvmField
  public val COMPLETING_ALREADY: Any = Marker("COMPLETING_ALREADY")

  /** The state changed meanwhile; read it again and retry. */
  @JvmField
  public val COMPLETING_RETRY: Any = Marker("COMPLETING_RETRY")

  /** The completion is finished elsewhere; the caller must not finish it. */
  @JvmField
  public val COMPLETING_COMPLETED: Any = Marker("COMPLETING_COMPLETED")

  private class Marker(private val name: String) {
    override fun toString(): String = "<$name>"
  }
}
