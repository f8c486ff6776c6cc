/*
 * Abstract dispatcher base that also carries Closeable's close contract for subclasses.
 */
package app.scheduling

import java.io.Closeable

public abstract class CloseableElement : BaseDispatcher(), Closeable
